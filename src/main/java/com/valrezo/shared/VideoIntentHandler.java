/*
 * Builds a track bundle for a video playback broadcast without any media store lookup. Title,
 * album and artist come from the last three segments of the videoFilePath extra, and the numeric
 * state extra is remapped. Any exception is caught and leaves the result null.
 */
package com.valrezo.shared;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrezo.MusicMonitor2.SongIdentifier;

import java.util.Iterator;

public class VideoIntentHandler extends TrackIntentHandler {

    private final int stateNone = 0;
    private final int statePlaying = 1;
    private final int statePaused = 2;
    private final int stateStopped = 3;

    @Override
    public Bundle parseIntent(Context context, Intent intent) {
        Bundle result = null;
        try {
            Iterator<String> keys = intent.getExtras().keySet().iterator();
            SongIdentifier id = SongIdentifier.getInvalidIdentifier();
            String path = intent.getStringExtra("videoFilePath");
            // For /storage/Movies/Show/ep1.mp4 this gives title ep1.mp4, album Show and artist
            // Movies. A path with fewer than three segments throws and ends in null.
            String[] pathSplit = path.split("/");
            String title = pathSplit[pathSplit.length - 1];
            String album = pathSplit[pathSplit.length - 2];
            String artist = pathSplit[pathSplit.length - 3];
            long albumId = -1;
            long duration = intent.getIntExtra("lengthInSeconds", -1);

            int state = stateStopped;
            // 0 maps to 4, 1 to 1 and 2 to 2. Any other value, including a missing extra, keeps
            // stateStopped, which is 3.
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    state = 4;
                    break;
                case 1:
                    state = 1;
                    break;
                case 2:
                    state = 2;
                    break;
                default:
                    break;
            }
            result = Track.buildTrackBundle(title, artist, album, id, albumId, duration, state, 6, "Unknown", 0);
        } catch (Exception e) {
            com.crashlytics.android.d.a(e);
        }
        return result;
    }
}
