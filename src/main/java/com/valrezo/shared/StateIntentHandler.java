/*
 * Converts a play-state broadcast into a track bundle. Metadata comes from a media store lookup by
 * the id extra, or else from the track, artist, album and duration extras refined by a metadata
 * search. The numeric state extra is then remapped. The report is dropped when the state is
 * missing or unknown, when all metadata is Unknown, when it falls inside the repeat window kept in
 * preferences, or when anything throws.
 */
package com.valrezo.shared;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valrezo.MusicMonitor2.SongIdentifier;

public class StateIntentHandler extends TrackIntentHandler {
    @Override
    public Bundle parseIntent(Context context, Intent intent) {
        try {
            SongIdentifier id = identifierFromIntent(intent);
            String title = "Unknown";
            String artist = "Unknown";
            String album = "Unknown";
            String path = "Unknown";
            long albumId = -1;
            long duration = -1;
            String trackString = "track";
            String artistString = "artist";
            String albumString = "album";
            if (id.isValid()) {
                matchesTrack(context, intent.getStringExtra(trackString), null, null, id, -1);
                title = lastTitle;
                artist = lastArtist;
                album = lastAlbum;
                duration = lastDuration;
                albumId = lastAlbumId;
                path = lastPath;
            } else {
                // Null string extras are skipped so the Unknown defaults stay in place.
                if (intent.hasExtra(trackString) && intent.getStringExtra(trackString) != null)
                    title = intent.getStringExtra(trackString);
                if (intent.hasExtra(artistString) && intent.getStringExtra(artistString) != null)
                    artist = intent.getStringExtra(artistString);
                if (intent.hasExtra(albumString) && intent.getStringExtra(albumString) != null)
                    album = intent.getStringExtra(albumString);
                // The int extra is multiplied by 1000, so a missing duration yields -1000 and 180
                // yields 180000.
                duration = intent.getIntExtra("duration", -1) * 1000;
                if (matchesTrack(context, title, artist, album, SongIdentifier.getInvalidIdentifier(), -1)) {
                    title = lastTitle;
                    artist = lastArtist;
                    album = lastAlbum;
                    duration = lastDuration;
                    albumId = lastAlbumId;
                    id = lastIdentifier;
                    path = lastPath;
                } else {
                    // A failed search replaces the id with SongIdentifier(-1, false) while keeping
                    // the text fields taken from the extras.
                    id = new SongIdentifier(-1, false);
                }
            }
            // The state check comes after the lookup, so the lookup runs, and may rewrite the
            // shared last* fields, even for intents that end up dropped.
            if (!intent.hasExtra("state")) {
                return null;
            }
            // 0 maps to 4, 1 to 2, and both 2 and 3 to 1. Any other value, including the -1
            // default for an unreadable extra, drops the intent.
            int playState = 0;
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    playState = 4;
                    break;
                case 1:
                    playState = 2;
                    break;
                case 2:
                case 3:
                    playState = 1;
                    break;
                default:
                    return null;
            }

            // This check ignores case and applies in every state, unlike the playing-only, exact
            // check in ExtrasIntentHandler.
            if (title.equalsIgnoreCase("Unknown") && artist.equalsIgnoreCase("Unknown") && album.equalsIgnoreCase("Unknown")) return null;

            // Make sure these values aren't repeated
            final String lastTitleKey = "lastSongTitle";
            final String lastTimeKey = "lastSongTime";
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String lastEtrasSong = prefs.getString(lastTitleKey, "");
            final long timePlayed = prefs.getLong(lastTimeKey, 0);
            final long systemTime = intent.getLongExtra("systemTime", 0);
            // Shares the lastSongTitle and lastSongTime keys with ExtrasIntentHandler. The window
            // is 3600000 for a matching title+artist+album, else 5000; for example, a different
            // song reported 4000 after lastSongTime is still dropped.
            final long threshold = (lastEtrasSong.equals(title + artist + album)) ? 3600000 : 5000;
            if (systemTime - timePlayed < threshold) {
                return null;
            }
            
            return Track.buildTrackBundle(title, artist, album, id, albumId, duration, playState, 2, path, 0);
        } catch (Exception e) {}
        return null;
    }
}
