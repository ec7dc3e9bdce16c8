/*
 * Builds a track bundle from loose track, artist, album, secs and playing extras, or from an id
 * extra when present, filling gaps from the media store through matchesTrack. The result is
 * dropped when it repeats the song stored in preferences, when a playing report has no known
 * metadata, or when anything throws.
 */
package com.valrezo.shared;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valrezo.MusicMonitor2.SongIdentifier;

import java.util.Set;

public class ExtrasIntentHandler extends TrackIntentHandler {
	@Override
	public Bundle parseIntent(Context context, Intent intent) {
		try {
			SongIdentifier id = identifierFromIntent(intent);
			Set<String> keys = intent.getExtras().keySet();
			// Any extra whose key starts with net.jjc1138 makes the whole intent ignored.
			for (String s: keys) {
				if (s.startsWith("net.jjc1138")) return null;
			}
	    	String title = "Unknown";
	    	String artist = "Unknown";
	    	String album = "Unknown";
	    	String data = "Unknown";
	    	long duration = -1;
	    	long albumID = -1;
	    	// With a valid id, the lookup is by identifier and the id is kept as given. The last*
	    	// fields are copied whether or not that lookup matched.
	    	if (id.isValid()) {
	    		matchesTrack(context, intent.getStringExtra("track"), null, null, id, -1);
	    		title = lastTitle;
	    		artist = lastArtist;
	    		album = lastAlbum;
	    		duration = lastDuration;
	    		albumID = lastAlbumId;
	    		data = lastPath;
	    	} else {
		    	if(intent.hasExtra("track"))
		    		title = intent.getStringExtra("track");
		    	if(intent.hasExtra("artist"))
		    		artist = intent.getStringExtra("artist");
		    	if(intent.hasExtra("album"))
		    		album = intent.getStringExtra("album");
 
		    	if (intent.hasExtra("secs")) {
		    		// The int extra is scaled by 1000, so secs 215 gives 215000.
		    		duration = intent.getIntExtra("secs", -1) * 1000;
		    	}

		    	// Find the missing metadata from the ContentResolver
		    	if (matchesTrack(context, title, artist, album, SongIdentifier.getInvalidIdentifier(), -1)) {
		    		title = lastTitle;
		    		artist = lastArtist;
		    		album = lastAlbum;
		    		duration = lastDuration;
		    		albumID = lastAlbumId;
		    		data = lastPath;
		    		id = lastIdentifier;
		    	} else {
		    		// A failed metadata search drops the id but keeps the title, artist, album and
		    		// duration taken from the extras.
		    		id = SongIdentifier.getInvalidIdentifier();
		    	}
	    	}

	    	// Make sure these values aren't repeated
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String lastEtrasSong = prefs.getString("lastSongTitle", "");
			long timePlayed = prefs.getLong("lastSongTime", 0);
			long systemTime = intent.getLongExtra("systemTime", 0);
			// The window is 3600000 when the stored lastSongTitle equals title+artist+album
			// concatenated, and 5000 otherwise. For example, systemTime 12000 against lastSongTime
			// 9000 differs by 3000 and is dropped either way; a missing systemTime reads as 0.
			long threshold = (lastEtrasSong.equals(title + artist + album)) ? 3600000 : 5000;
			if (systemTime - timePlayed < threshold) {
				return null;
			}
	    	
	    	// State is 6 without a playing extra, 5 when playing is true, and 6 when it is false.
	    	int state = 6;
	    	if(intent.hasExtra("playing"))
	    		state = intent.getBooleanExtra("playing", true) ? 5 : 6;

			// A playing report whose three text fields are all still exactly Unknown is dropped.
			if (state == 5
				&& title.equals("Unknown")
				&& artist.equals("Unknown")
				&& album.equals("Unknown")) {
				return null;
			}
			
			return Track.buildTrackBundle(title, artist, album, id, albumID, duration, state, 1, data, 0);
		} catch (Exception e) {}
		return null;
	}
}
