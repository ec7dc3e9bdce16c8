package com.valrezo.iSyncr;

import android.content.Intent;

/**
 * Reads a track from intent extras under the keys Track.buildTrackBundle writes. Missing title,
 * artist and album read as "Unknown", as in Track(Bundle).
 */
class IntentTrackInfo {
    static String getPath(Intent intent) {
        return intent.getStringExtra("songPath");
    }

    static long getPersistentId(Intent intent) {
        return intent.getLongExtra("persistentID", 0);
    }

    static String getTitle(Intent intent) {
        return getString(intent, "trackTitle");
    }

    static String getArtist(Intent intent) {
        return getString(intent, "artistName");
    }

    static String getAlbum(Intent intent) {
        return getString(intent, "albumName");
    }

    private static String getString(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "Unknown" : value;
    }
}
