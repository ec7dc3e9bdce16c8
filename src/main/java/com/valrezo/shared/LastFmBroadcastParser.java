/*
 * Converts relayed broadcasts from one scrobbling client into track bundles. The original action
 * name arrives in an extra. A metadata change yields a start, with its text fields matched against
 * the library. A pause broadcast yields a pause or a resume by flipping a per-counter playing flag
 * in the default shared preferences, and that flag is rewritten from the resulting state before
 * the bundle is built. Any exception makes the method return null.
 */
package com.valrezo.shared;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valrezo.MusicMonitor2.SongIdentifier;

public class LastFmBroadcastParser extends TrackIntentHandler
{
    @Override
    public Bundle parseIntent(Context context, Intent intent)
    {
        Bundle b = null;

        try
        {
            // Placeholders used when extras are missing; an action matching neither case below
            // still gives a bundle in the paused state with these values.
            String trackName = "Unknown";
            String artistName = "Unknown";
            String albumName = "Unknown";
            SongIdentifier songID = SongIdentifier.getInvalidIdentifier();
            long albumID = -1;
            String path = "Unknown";
            long duration = -1;
            int playState = Track.PLAYSTATE_PAUSE;

            // A missing action extra makes the equals call below throw, and the method then
            // returns null.
            String broadCastName = intent.getStringExtra("com.valrezo.broadcast_action");

            if (broadCastName.equals("fm.last.android.metachanged"))
            {

                playState = Track.PLAYSTATE_START;

                // Each text field keeps "Unknown" when its extra is absent or explicitly null.
                if (intent.hasExtra("track") && intent.getStringExtra("track") != null)
                {
                    trackName = intent.getStringExtra("track");
                }
                if (intent.hasExtra("artist") && intent.getStringExtra("artist") != null)
                {
                    artistName = intent.getStringExtra("artist");
                }
                if (intent.hasExtra("album") && intent.getStringExtra("album") != null)
                {
                    albumName = intent.getStringExtra("album");
                }
                try {
                    // The duration may arrive as a long or as an int. If the long read gives -1,
                    // for example because the extra is stored as an int, it is read again as an
                    // int.
                    duration = intent.getLongExtra("duration", -1);
                    if (duration == -1)
                    {
                        duration = intent.getIntExtra("duration", -1);
                    }
                } catch (ClassCastException ex)
                {
                    duration = intent.getIntExtra("duration", -1);
                }

                // These broadcasts carry no identifier, so matching is by text only. On a match
                // the library values replace the broadcast text, including identifier, album ID
                // and path; without one the identifier stays invalid and the album ID stays -1.
                if (matchesTrack(context, trackName, artistName, albumName, SongIdentifier.getInvalidIdentifier(), -1))
                {
                    trackName = lastTitle;
                    artistName = lastArtist;
                    albumName = lastAlbum;
                    duration = lastDuration;
                    albumID = lastAlbumId;
                    songID = lastIdentifier;
                    path = lastPath;
                }
            }
            else if (broadCastName.equals("fm.last.android.playbackpaused"))
            {
                // Without a position extra the state stays at the initial pause.
                if (intent.hasExtra("position"))
                {
                    // Let's assume we are playing
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // The counter number from the extras keeps flags for different counters apart:
                    // 2 gives the key "officialIsPlaying2", and a missing value gives
                    // "officialIsPlaying-1". An absent flag counts as playing, so the first pause
                    // broadcast reports a pause.
                    Integer musicCounterKey = intent.getExtras().getInt("musiccounternumberkey", -1);
                    String defaultPlayingKey = "officialIsPlaying" + musicCounterKey.toString();
                    boolean defaultIsPlaying = prefs.getBoolean(defaultPlayingKey, true);

                    // A pause broadcast acts as a toggle: a stored true turns it into a pause, and
                    // a stored false turns it into a resume.
                    if (defaultIsPlaying)
                    {
                        playState = Track.PLAYSTATE_PAUSE;
                    }
                    else
                    {
                        playState = Track.PLAYSTATE_RESUME;
                    }

                }
            }

            // Rewrites the per-counter flag from the final state so the next pause broadcast
            // toggles the right way: start and resume store true, and the three pause-like states
            // store false.
            switch (playState)
            {
                case Track.PLAYSTATE_RESUME:
                case Track.PLAYSTATE_START:
                    {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = prefs.edit();

                        Integer musicCounterKey = intent.getExtras().getInt("musiccounternumberkey", -1);
                        String defaultPlayingKey = "officialIsPlaying" + musicCounterKey.toString();
                        editor.putBoolean(defaultPlayingKey, true);
                        // commit writes synchronously, so the flag is saved before the bundle is
                        // returned.
                        editor.commit();
                    }
                    break;
                case Track.PLAYSTATE_COMPLETE:
                case Track.PLAYSTATE_PAUSE:
                case Track.PLAYSTATE_PAUSE_PREVIOUS:
                    {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = prefs.edit();

                        Integer musicCounterKey = intent.getExtras().getInt("musiccounternumberkey", -1);
                        String defaultPlayingKey = "officialIsPlaying" + musicCounterKey.toString();
                        editor.putBoolean(defaultPlayingKey, false);
                        editor.commit();
                    }
                    break;
            }

            // Tagged with the OFFICIAL_LAST_FM type and persistent ID 0.
            b = Track.buildTrackBundle(trackName, artistName, albumName, songID, albumID, duration, playState, Track.OFFICIAL_LAST_FM, path, 0);
        }
        catch (Exception e)
        {
        }
        return b;
    }
}
