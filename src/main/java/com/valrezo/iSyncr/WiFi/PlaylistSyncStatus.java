/*
 * Six playlist sync status values; ordinals follow declaration order.
 */
package com.valrezo.iSyncr.WiFi;

public enum PlaylistSyncStatus {
	Add, FinishedWithNoErrors, FinishedWithErrors, InProgress, Scheduled, Folder;
}
