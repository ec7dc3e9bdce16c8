/*
 * Fetches playlist tracks from a WifiSyncClient, caches them per playlist and schedules tracks
 * that need downloading. The disk status of each track key is resolved only once per instance, so
 * a track shared by several playlists is checked a single time. Every track seen is also collected
 * by key, and flush hands that collection to a RatingsUpdater. After reset, only playlists already
 * cached can be read, since a refresh needs the client.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.ErrorLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class TrackLister {
    private WifiSyncClient client;
    private RatingsUpdater ratingsUpdater;
    final SyncOperation operation;
    /**
     * Keyed by trackKey, and the first track added under a key is kept.
     */
    private HashMap pendingTracks;
    private Map tracksByPlaylist = new HashMap();
    /**
     * Holds the disk status each track key had before any rescheduling, and it is never cleared.
     */
    private Map trackStatuses;

    TrackLister(SyncOperation syncOperation, WifiSyncClient wifiSyncClient) {
        this.operation = syncOperation;
        this.client = null;
        this.ratingsUpdater = null;
        this.trackStatuses = new HashMap();
        this.pendingTracks = new HashMap();
        this.client = wifiSyncClient;
        this.ratingsUpdater = new RatingsUpdater(syncOperation);
    }

    /**
     * Pending tracks are not cleared, so a later flush sends them again together with any newer
     * ones.
     */
    public void flush() {
        ArrayList tracks = new ArrayList(this.pendingTracks.size());
        for (HostTrack hostTrack : (Collection<HostTrack>) this.pendingTracks.values()) {
            tracks.add(hostTrack);
        }
        this.ratingsUpdater.update(this.operation.service, tracks);
    }

    public void addTracks(List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            HostTrack hostTrack = (HostTrack) it.next();
            if (!this.pendingTracks.containsKey(hostTrack.trackKey)) {
                this.pendingTracks.put(hostTrack.trackKey, hostTrack);
            }
        }
    }

    public void reset() {
        this.client = null;
    }

    /**
     * Fetches from the client only on the first request for a playlist, and after that serves
     * copies of the cached list.
     */
    public synchronized List getTracks(Playlist playlist, PlaylistSyncDrive playlistSyncDrive) throws CustomException {
        ArrayList tracks;
        if (this.tracksByPlaylist.containsKey(playlist)) {
            tracks = new ArrayList((Collection) this.tracksByPlaylist.get(playlist));
        } else {
            refreshPlaylist(playlist, playlistSyncDrive);
            tracks = new ArrayList((Collection) this.tracksByPlaylist.get(playlist));
        }
        return tracks;
    }

    /**
     * Always fetches again, but tracks whose keys already have a stored status are not
     * rescheduled.
     */
    public synchronized List refreshAndGetTracks(Playlist playlist, PlaylistSyncDrive playlistSyncDrive) throws CustomException {
        refreshPlaylist(playlist, playlistSyncDrive);
        return new ArrayList((Collection) this.tracksByPlaylist.get(playlist));
    }

    private void refreshPlaylist(Playlist playlist, PlaylistSyncDrive playlistSyncDrive) throws CustomException {
        try {
            List tracks = this.client.getPlaylist(playlist);
            addTracks(tracks);
            if (this.tracksByPlaylist.containsKey(playlist)) {
                this.tracksByPlaylist.remove(playlist);
            }
            Iterator it = tracks.iterator();
            while (it.hasNext()) {
                HostTrack hostTrack = (HostTrack) it.next();
                if (this.trackStatuses.containsKey(hostTrack.trackKey)) {
                    DiskStatus diskStatus = (DiskStatus) this.trackStatuses.get(hostTrack.trackKey);
                } else {
                    DiskStatus status = hostTrack.resolveOnDisk(this.operation.service, playlistSyncDrive, true, this.operation.scanResult);
                    // Tracks that are missing or not completely downloaded get scheduled for download.
                    switch (status.status) {
                        case No:
                        case Checked:
                        case InProgress:
                        case Error:
                            // The scheduled status keeps the old timestamp, while trackStatuses
                            // still records the status that was found before scheduling.
                            hostTrack.putOnDisk(this.operation.service, new DiskStatus(TrackOnDisk.Scheduled, status.timestamp), playlistSyncDrive, this.operation.scanResult);
                            break;
                        default:
                            break;
                    }
                    this.trackStatuses.put(hostTrack.trackKey, status);
                }
            }
            this.tracksByPlaylist.put(playlist, tracks);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            // The exception is logged, then rethrown as it was, so callers still see the failure.
            throw e;
        }
    }
}
