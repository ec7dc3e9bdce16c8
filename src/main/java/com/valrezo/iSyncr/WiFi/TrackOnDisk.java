package com.valrezo.iSyncr.WiFi;

/**
 * Track disk state.
 */
public enum TrackOnDisk {
	/**
	 * Nothing checked yet.
	 */
	Unknown,
	
	/**
	 * Track present and correct.
	 */
	Yes, 
	
	/**
	 * Exception.
	 */
	Error,
	
	/**
	 * Download in progress.
	 */
	InProgress,
	
	/**
	 * Track missing.
	 */
	No,
	
	/**
	 * DRM encumbered track.
	 */
	DRM,
	
	/**
	 * File not found on host.
	 */
	NotFoundOnHost,

	/**
	 * Audible formats.
	 */
	Audible,
	
	/**
	 * Track checked on disk.
	 */
	Checked,

	/**
	 * Track was scheduled
	 */
	Scheduled,

	/**
	 * Lite limit prevents it from syncing
	 */
	LiteLimited,

	/**
	 * Itunes LP
	 */
	ITLP,

	/**
	 * File size differs
	 */
	DifferentSize,

	/**
	 * Track exists on disk but is an older version
	 */
	Old
};
