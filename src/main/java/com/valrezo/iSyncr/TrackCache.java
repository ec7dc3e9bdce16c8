/*
 * Holds the latest tracks in a TreeMap keyed by integer id, so values come out in ascending id
 * order. The contents are replaced wholesale and read by single lookup, by snapshot list or by
 * refilling an adapter, all synchronized on the cache.
 */
package com.valrezo.iSyncr;

import com.valrezo.iSyncr.WiFi.TrackOnDisk;
import com.valrezo.iSyncr.WiFi.callbacks.TrackInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class TrackCache {
    private final TreeMap tracks;
    final TrackSyncFragment owner;

    TrackCache(TrackSyncFragment fragment) {
        owner = fragment;
        tracks = new TreeMap();
    }

    public synchronized void replaceTracks(Map map) {
        tracks.clear();
        tracks.putAll(map);
    }

    /**
     * Ids not in the map give TrackOnDisk.Unknown.
     */
    public synchronized TrackOnDisk getTrack(int k) {
        TrackOnDisk trackondisk;
        trackondisk = TrackOnDisk.Unknown;
        Integer integer = Integer.valueOf(k);
        if (tracks.containsKey(integer))
            trackondisk = ((TrackInfo) tracks.get(integer)).trackType;
        return trackondisk;
    }

    /**
     * Returns a copy, so callers can iterate it while the map is replaced.
     */
    public synchronized List getTracks() {
        return new ArrayList(tracks.values());
    }

    public synchronized void fillAdapter(TrackListAdapter tracklistadapter) {
        tracklistadapter.clear();
        for (TrackInfo info : (Collection<TrackInfo>) tracks.values())
            tracklistadapter.add(info);
        tracklistadapter.notifyDataSetChanged();
    }
}
