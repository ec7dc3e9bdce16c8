package com.valrezo.iSyncr.WiFi.callbacks;

import com.valrezo.iSyncr.WiFi.CustomException;
import com.valrezo.iSyncr.WiFi.Playlist;
import com.valrezo.iSyncr.WiFi.PlaylistSyncStatus;
import com.valrezo.iSyncr.WiFi.HostTrack;

/**
 * Callbacks used during a playlist sync: each playlist's status, a per-track sync request that may
 * throw CustomException, and a cancellation check.
 */
public interface PlaylistListener {

	void onPlaylistStatus(Playlist pl, PlaylistSyncStatus ps);

	void onSyncRequest(HostTrack ht) throws CustomException;

	boolean isCancelled();
}
