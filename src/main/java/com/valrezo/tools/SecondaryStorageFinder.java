/*
 * Finds a second external storage area from context.getExternalFilesDirs(null). It uses entry 1
 * only when it is non-null, has a non-empty path and passes ExternalStorage.canWriteDir. Results
 * are cached in the static fields ExternalStorage.primaryPath and secondaryPath. After a field is
 * set, later calls return it without querying again, and every instance sees the same values. A
 * NullPointerException during lookup leaves the cache unset.
 */
package com.valrezo.tools;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.util.regex.Pattern;

class SecondaryStorageFinder {
	final ExternalStorage owner;

	SecondaryStorageFinder(ExternalStorage ow) {
		this.owner = ow;
	}

	/**
	 * Returns true once directory entry 1 passes the checks; the base-path lookup only fills the
	 * cache and cannot turn the result false.
	 */
	@SuppressLint("NewApi")
	public boolean hasSecondaryStorage(Context context, LogListener logL) {
		boolean retBool = false;
		try {
			File[] dirs = context.getExternalFilesDirs(null);
			if (dirs != null && dirs.length > 1 && dirs[1] != null
					&& dirs[1].getAbsolutePath().length() > 0
					&& ExternalStorage.canWriteDir(dirs[1], logL)) {

				if (dirs.length > 1) {
					retBool = true;
				}

				String basePath = getBasePath(context, logL);
				if (basePath != null && basePath.length() > 0)
					return true;
			}
		} catch (NullPointerException e) {
			return retBool;
		}
		return retBool;
	}

	@SuppressLint("NewApi")
	public String getBasePath(Context context, LogListener logL) {
		// The base path is recomputed only while unset. A path of four or fewer segments leaves it
		// null, so the next call retries.
		if (ExternalStorage.secondaryPath == null) {
			try {
				File[] dirs = context.getExternalFilesDirs(null);
				if (dirs != null && dirs.length > 1 && dirs[1] != null
						&& dirs[1].getAbsolutePath().length() > 0
						&& ExternalStorage.canWriteDir(dirs[1], logL)) {
					String myPath = dirs[1].getAbsolutePath();
					ExternalStorage.primaryPath = myPath;
					String[] dirsArray = myPath.split(Pattern
							.quote(File.separator));
					// Drop the last four path segments to get the base path
					if (dirsArray.length > 4) {
						StringBuilder sb = new StringBuilder();
						// For example, "/storage/sdcard1/Android/data/app/files" splits into seven
						// parts, the first empty; the first three are joined into
						// "/storage/sdcard1".
						for (int i = 0; i < (dirsArray.length - 4); i++) {
							sb.append(dirsArray[i]);
							if (i + 1 < (dirsArray.length - 4))
								sb.append(File.separator);
						}
						ExternalStorage.secondaryPath = sb.toString();
					}
				}
			} catch (NullPointerException e) {
			}
		}

		return ExternalStorage.secondaryPath;
	}

	@SuppressLint("NewApi")
	public String getSecondaryPath(Context context, LogListener logL) {
		// This shares the primaryPath cache with getBasePath, so whichever runs first fills it for
		// both.
		if (ExternalStorage.primaryPath == null) {
			try {
				File[] dirs = context.getExternalFilesDirs(null);
				if (dirs != null && dirs.length > 1 && dirs[1] != null
						&& dirs[1].getAbsolutePath().length() > 0
						&& ExternalStorage.canWriteDir(dirs[1], logL)) {
					String myPath = dirs[1].getAbsolutePath();
					ExternalStorage.primaryPath = myPath;
				}
			} catch (NullPointerException e) {
			}
		}

		return ExternalStorage.primaryPath;
	}
}
