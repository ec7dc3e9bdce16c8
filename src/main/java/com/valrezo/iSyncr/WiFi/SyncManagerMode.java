package com.valrezo.iSyncr.WiFi;

/**
 * Dispatch mode for dispatch()
 */
public enum SyncManagerMode {
	/**
	 * Sync mode to launch the synchronization engine.
	 */
	Sync,
	/**
	 * Browse mode, only listing the available hosts.
	 */
	Browse
};
