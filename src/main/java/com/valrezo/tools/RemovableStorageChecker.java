/*
 * Wraps Environment.isExternalStorageRemovable behind an instance that stores an ExternalStorage
 * owner it never reads.
 */
package com.valrezo.tools;

import android.annotation.SuppressLint;
import android.os.Environment;

class RemovableStorageChecker {
	final ExternalStorage owner;

	RemovableStorageChecker(ExternalStorage ow) {
		this.owner = ow;
	}

	@SuppressLint("NewApi")
	public boolean isRemovable() {
		return Environment.isExternalStorageRemovable();
	}
}
