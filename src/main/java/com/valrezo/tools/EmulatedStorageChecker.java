/*
 * Wraps Environment.isExternalStorageEmulated behind an instance that stores an ExternalStorage
 * owner it never reads.
 */
package com.valrezo.tools;

import android.annotation.SuppressLint;
import android.os.Environment;

class EmulatedStorageChecker {
	final ExternalStorage owner;

	EmulatedStorageChecker(ExternalStorage ow) {
		this.owner = ow;
	}

	@SuppressLint("NewApi")
	public boolean isEmulated() {
		return Environment.isExternalStorageEmulated();
	}
}
