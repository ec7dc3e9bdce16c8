/*
 * Three storage-location choices passed to the drive sync methods of ISyncrWiFiService.
 */
package com.valrezo.iSyncr.WiFi;

public enum PlaylistSyncDrive
{
	Default,
	Internal,
	SDCard;
}
