/*
 * Turns a broadcast carrying a TRACK_ID extra into a track bundle. The id is looked up in the
 * media store through the inherited matchesTrack, and the metadata that lookup leaves in the
 * shared last* fields is copied into the result, along with a play state read from the action
 * text.
 */
package com.valrezo.shared;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valrezo.MusicMonitor2.SongIdentifier;

public class BroadcastIntentHandler extends TrackIntentHandler {
	@Override
	public Bundle parseIntent(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String action = intent.getStringExtra("com.valrezo.broadcast_action");
		
		String trackname = "";
		if (bundle.containsKey("TRACK_NAME")) {
			trackname = bundle.getString("TRACK_NAME");
		}
		SongIdentifier id = identifierFromTrackId(intent);		
		Bundle result = null;
		// Returns null unless the id is valid and the lookup finds it. Because the id is valid,
		// the lookup goes by identifier. An empty track name then accepts any stored title, while
		// a non-empty one must equal it.
		if (id != null && id.isValid()) {
			if (matchesTrack(context, trackname, null, null, id, -1)) {
				String title = lastTitle;
				String artist = lastArtist;
				String album = lastAlbum;
				long duration = lastDuration;
				long albumId = lastAlbumId;
				String data = lastPath;
				
				// The checks run on the lowercased action. An action containing track_started
				// gives 2, one containing action_paused gives 1, and anything else keeps 3. The
				// started check wins if both appear.
				int state = 3;
				if (action.toLowerCase().contains("track_started")) {
					state = 2; 
				} else if (action.toLowerCase().contains("action_paused")) {
					state = 1;
				}
				result = Track.buildTrackBundle(title, artist, album, id, albumId, duration, state, 2, data, 0);
			}
		}
				
		return result;
	}
	
	/**
	 * Reads TRACK_ID: a Long or Integer becomes a numeric identifier flagged false, a Uri goes to
	 * the Uri constructor, and any other type or a missing key leaves the invalid identifier.
	 */
	protected static SongIdentifier identifierFromTrackId(Intent intent) {
		SongIdentifier result = SongIdentifier.getInvalidIdentifier();
		Bundle extras = intent.getExtras();
		Object o = extras.get("TRACK_ID");
		if (o != null) {
			if (o instanceof Long) {
				result = new SongIdentifier(((Long) o).longValue(), false);
			} else if (o instanceof Integer) {
				result = new SongIdentifier(((Integer) o).intValue(), false);
			} else if (o instanceof Uri) {
				result = new SongIdentifier((Uri) o);
			}
		}
		return result;
	}
}
