/*
 * One published row of playlist state: the playlist with its sync status and drive, shown by the
 * playlist name.
 */
package com.valrezo.iSyncr.WiFi;

public class PlaylistSyncEntry {
	public PlaylistSyncStatus status = PlaylistSyncStatus.Add;
	public Playlist playlist = null;
	public PlaylistSyncDrive drive = PlaylistSyncDrive.Default;
	
	@Override
	public String toString() {
		return playlist.name;
	}
}
