/*
 * Turns a player broadcast into a track bundle when the intent carries a valid song identifier.
 * Title, artist, album, duration, album ID and path come from the lookup that the inherited
 * matchesTrack performs. The play state comes only from the optional boolean "playing" extra.
 */
package com.valrezo.shared;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrezo.MusicMonitor2.SongIdentifier;

public class BroadcastTrackParser extends TrackIntentHandler
{

    @Override
    public Bundle parseIntent(Context context, Intent intent)
    {
        Bundle b = null;

        try
        {
            SongIdentifier songID = identifierFromIntent(intent);
            // An invalid identifier skips all the work and the method returns null; any exception
            // does the same.
            if (songID.isValid())
            {
                matchesTrack(context, intent.getStringExtra("track"), null, null, songID, -1);
                // matchesTrack leaves its results in the inherited last* fields, which are read
                // right after the call.
                String title = lastTitle;
                String artist = lastArtist;
                String album = lastAlbum;
                long duration = lastDuration;
                long albumID = lastAlbumId;
                String path = lastPath;
                int playState = Track.PLAYSTATE_NOT_PLAYING;
                // Without a "playing" extra the state stays not playing.
                if (intent.hasExtra("playing"))
                {
                    boolean playing = intent.getBooleanExtra("playing", true);
                    if (playing)
                        playState = Track.PLAYSTATE_PLAYING;
                    else
                        playState = Track.PLAYSTATE_NOT_PLAYING;
                }

                // Tagged with CORE_PLAYER and persistent ID 0.
                b = Track.buildTrackBundle(title, artist, album, songID, albumID, duration, playState, Track.CORE_PLAYER, path, 0);

            }
        }
        catch (Exception e)
        {

        }
        return b;
    }

}
