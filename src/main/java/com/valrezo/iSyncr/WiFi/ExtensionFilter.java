/*
 * Accepts file names ending in a given extension, compared in lower case, and rejects every file
 * whose directory path contains "thumbnail".
 */
package com.valrezo.iSyncr.WiFi;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter for a file extension.
 */
class ExtensionFilter implements FilenameFilter {
	ExtensionFilter(String extension) {
		this.extension = extension.toLowerCase();
	}

	@Override
	public boolean accept(File dir, String name) {
		name = name.toLowerCase();
		
		// This directory test is case sensitive, unlike the name test, so a folder named
		// "Thumbnails" is not excluded.
		if (dir.toString().contains("thumbnail"))
			return false;
		// Case insensitive
		return name.endsWith(this.extension);
	}

	String extension;
}
