/*
 * Callbacks a sync run uses to report progress: bytes transferred for a track, each finished track
 * and playlist, per-item errors, named flag changes, and the end of the run.
 */
package com.valrezo.iSyncr.WiFi.callbacks;

import com.valrezo.iSyncr.WiFi.Playlist;

public interface SyncProgressListener {

    void onTrackTransferred(int state, String name, String path, long bytesTransferred, long bytesTotal, int index, int count);
    void onTrackSynced(int state, String name, String path, int index, int count);
    void onPlaylistSynced(String name, Playlist playlist, int state, int index, int count, int total);
    void onItemError(String name, String message, int index, int count);
    void onFlagChanged(String name, boolean flag);
    void onSyncFinished();
}
