/*
 * Caches the track list of each playlist as fetched from a WifiSyncClient, with every access
 * synchronized on the instance. Readers get copies, so callers can change a returned list without
 * touching the cache.
 */
package com.valrezo.iSyncr.WiFi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TrackList {
    private Map cache;
    private WifiSyncClient client;
    final SyncManager manager;

    TrackList(SyncManager syncManager, WifiSyncClient wifiSyncClient) {
        this.manager = syncManager;
        this.cache = new HashMap();
        this.client = null;
        this.client = wifiSyncClient;
    }

    public List getTracks(Playlist playlist) {
        List tracks;
        synchronized (this) {
            if (this.cache.containsKey(playlist)) {
                // A copy is returned, and a playlist that was never refreshed gives an empty list
                // instead of null.
                tracks = new ArrayList((Collection) this.cache.get(playlist));
            } else {
                tracks = new ArrayList();
            }
        }
        return tracks;
    }

    public void refreshTracks(Playlist playlist) throws CustomException {
        synchronized (this) {
            // The fetch happens inside the lock, so other calls on this instance wait until the
            // network request finishes.
            List tracks = this.client.getPlaylist(playlist);
            if (this.cache.containsKey(playlist)) {
                this.cache.remove(playlist);
            }
            this.cache.put(playlist, tracks);
        }
    }

    public boolean containsTrack(Playlist playlist, HostTrack hostTrack) {
        synchronized (this) {
            boolean contains = false;
            if (this.cache.containsKey(playlist)) {
                // Membership uses List.contains, so it depends on HostTrack's equals.
                contains = ((List) this.cache.get(playlist)).contains(hostTrack);
            }
            return contains;
        }
    }
}
