/*
 * Holds the outcome of a StorageVolumeScanner run in public fields, with getters for four of them.
 * It starts not valid and not ready, with empty lists and null paths.
 */
package com.valrezo.tools;

import java.util.ArrayList;

public class ScanResult {
	final StorageVolumeScanner owner;

	public ScanResult(StorageVolumeScanner ow) {
		owner = ow;
		this.valid = false;
		this.ready = false;
		this.title = null;
		this.summary = null;
		this.entries = new ArrayList<>();
		this.failures = new ArrayList<>();
	}

	public String[] paths;
	public String title;
	public String summary;
	public ArrayList entries;
	public ArrayList failures;
	public boolean valid;
	public boolean ready;

	public boolean isValid() {
		return this.valid;
	}

	public String getTitle() {
		return this.title;
	}

	public boolean isReady() {
		return this.ready;
	}

	public String getSummary() {
		return this.summary;
	}
}
