/*
 * Builds a track bundle only when the intent carries a valid id extra, taking title, artist,
 * album, length and albumID straight from the extras with no media store lookup; otherwise returns
 * null.
 */
package com.valrezo.shared;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrezo.MusicMonitor2.SongIdentifier;

public class LengthIntentHandler extends TrackIntentHandler {

	@Override
	public Bundle parseIntent(Context context, Intent intent) {
		SongIdentifier id = identifierFromIntent(intent);
		if (id.isValid()) {
			String title = intent.getStringExtra("track");
			String artist = intent.getStringExtra("artist");
			String album = intent.getStringExtra("album");
			long duration = intent.getLongExtra("length", -1);
			long albumId = intent.getLongExtra("albumID", -1);

			// State is 5 when playing is true, and 6 when it is false or absent.
			int state = 6;
			if (intent.hasExtra("playing")) {
				state = intent.getBooleanExtra("playing", true) ? 5 : 6;
			}
			return Track.buildTrackBundle(title, artist, album, id, albumId, duration, state, 3, "Unknown", 0);
		}

		return null;
	}

}
