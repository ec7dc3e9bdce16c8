/*
 * Base for handlers that turn player broadcasts into track bundles, and home of the media store
 * lookups they share. Subclasses implement parseIntent, pull an id or text metadata from the
 * intent, and call matchesTrack, which searches the external audio table by id or by title and
 * then, when allowed, the phone-storage table. Results are written to static last* fields rather
 * than returned, so callers read those fields right after the call. The same fields act as a
 * one-entry cache for repeated reports of the current song. findTrack is a separate static lookup
 * by file path that returns a Track.
 */
package com.valrezo.shared;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio;

import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.iSyncr.ISyncrApp;
import com.valrezo.iSyncr.InvalidMetadataException;
import com.valrezo.iSyncr.MediaSyncer;
import com.valrezo.tools.ExternalStorage;

import java.io.File;
import java.util.Locale;

public abstract class TrackIntentHandler {

	// variables to manage parsing broadcasts
	protected static String lastTitle = "Unknown";
	/**
	 * These fields are static, so every subclass and instance shares them; a search made for one
	 * handler changes what the next handler reads.
	 */
	protected static String lastArtist = "Unknown";
	protected static String lastAlbum = "Unknown";
	protected static long lastDuration = -1;
	protected static long lastAlbumId = -1;
	protected static SongIdentifier lastIdentifier = new SongIdentifier(-2, false);
	protected static String lastPath = "Unknown";

	/**
	 * Looks up a track by file path. It first tries an exact _data match, then, if that leaves no
	 * valid id, a LIKE match on the file name that is accepted only when the parent folder name
	 * also matches. It returns a Track with state 6 and tag 3, or null. When several rows qualify,
	 * the last row scanned wins.
	 */
	public static Track findTrack(Context context, String data, boolean isPhoneStorage) throws InvalidMetadataException {
		String title = "Unknown";
		String artist = "Unknown";
		String album = "Unknown";
		long albumId = -1;
		long duration = -1;
		SongIdentifier identifier = new SongIdentifier(-1, false);
		Cursor cur = null;
		// The path is matched exactly. sqlEscapeString only quotes the value.
		String where = "_data = " + DatabaseUtils.sqlEscapeString(data);
		// isPhoneStorage selects the phoneStorage volume instead of external storage; the same
		// choice is also recorded in each identifier built from a row.
		Uri contentUri = isPhoneStorage ? Audio.Media.getContentUri("phoneStorage") : Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { Audio.Media.TITLE, Audio.Media.ARTIST, Audio.Media.ALBUM, Audio.Media._ID, Audio.Media.DURATION, Audio.Media.ALBUM_ID, Audio.Media.DATA };
		// Every media store query in this class is made while holding ISyncrApp.databaseLock.
		synchronized (ISyncrApp.databaseLock) {
			cur = com.valrezo.tools.Database.MediaStoreUpdater.safeQuery(context, contentUri, projection, where);
		}
		if (cur != null) {
			try {
				title = "Unknown";
				artist = "Unknown";
				album = "Unknown";
				// Values are reset before reading, so a query with no rows leaves Unknown fields
				// and the (-2, false) identifier.
				identifier = new SongIdentifier(-2, false);
				duration = -1;
				albumId = -1;
				if (cur.moveToFirst()) {
					int titleCol = cur.getColumnIndex(Audio.Media.TITLE);
					int artistCol = cur.getColumnIndex(Audio.Media.ARTIST);
					int albumCol = cur.getColumnIndex(Audio.Media.ALBUM);
					int albumIdCol = cur.getColumnIndex(Audio.Media.ALBUM_ID);
					int durationCol = cur.getColumnIndex(Audio.Media.DURATION);
					int idCol = cur.getColumnIndex(Audio.Media._ID);
					int pathCol = cur.getColumnIndex(Audio.Media.DATA);
					do {
						title = cur.getString(titleCol);
						artist = cur.getString(artistCol);
						album = cur.getString(albumCol);
						identifier = new SongIdentifier(cur.getLong(idCol), isPhoneStorage);
						duration = cur.getLong(durationCol);
						albumId = cur.getLong(albumIdCol);
						// data is overwritten with the stored path, so the Track carries the path
						// as the media store spells it.
						data = cur.getString(pathCol);
					} while (cur.moveToNext());
				}
			} finally {
				cur.close();
			}
		}
		// The fallback runs whenever the identifier left by the exact query fails isValid.
		if (!identifier.isValid()) {
			final File f = new File(data);
			final String fName = f.getName();
			where = "_data LIKE " + DatabaseUtils.sqlEscapeString("%" + fName + "%");
			synchronized (ISyncrApp.databaseLock) {
				cur = com.valrezo.tools.Database.MediaStoreUpdater.safeQuery(context, contentUri, projection, where);
			}
			if (cur != null) {
				try {
					title = "Unknown";
					artist = "Unknown";
					album = "Unknown";
					identifier = new SongIdentifier(-2, false);
					duration = -1;
					albumId = -1;
					if (cur.moveToFirst()) {
						int titleCol = cur.getColumnIndex(Audio.Media.TITLE);
						int artistCol = cur.getColumnIndex(Audio.Media.ARTIST);
						int albumCol = cur.getColumnIndex(Audio.Media.ALBUM);
						int albumIdCol = cur.getColumnIndex(Audio.Media.ALBUM_ID);
						int durationCol = cur.getColumnIndex(Audio.Media.DURATION);
						int idCol = cur.getColumnIndex(Audio.Media._ID);
						int pathCol = cur.getColumnIndex(Audio.Media.DATA);
						do {
							String curPath = cur.getString(pathCol);
							File curF = new File(curPath);
							// For example, /music/A/song.mp3 accepts /sd/A/song.mp3 but not
							// /music/B/song.mp3. If no row qualifies, the reset values remain.
							if (f.getParentFile().getName().equals(curF.getParentFile().getName())) {
								title = cur.getString(titleCol);
								artist = cur.getString(artistCol);
								album = cur.getString(albumCol);
								identifier = new SongIdentifier(cur.getLong(idCol), isPhoneStorage);
								duration = cur.getLong(durationCol);
								albumId = cur.getLong(albumIdCol);
								data = cur.getString(pathCol);
							}
						} while (cur.moveToNext());
					}
				} finally {
					cur.close();
				}
			}
		}
		Track result = null;
		if (identifier.isValid()) {
			
			// Stored <unknown> values in any letter case become Unknown.
			Bundle bundle = Track.buildTrackBundle( 
					"<unknown>".equals(title.toLowerCase(Locale.ENGLISH)) ? "Unknown" : title, 
					"<unknown>".equals(artist.toLowerCase(Locale.ENGLISH)) ? "Unknown" : artist, 
					"<unknown>".equals(album.toLowerCase(Locale.ENGLISH)) ? "Unknown" : album, 
					identifier, albumId, duration, 6, 3, data, 0);
			result = new Track(bundle);
		}
		return result;
	}

	/**
	 * Needs a non-null title, which matchesIdentifier guarantees. Both the id and the title must
	 * equal the cached values.
	 */
	protected boolean isCurrentSong(SongIdentifier identifier, String title) {
		return identifier.equals(lastIdentifier) && title.equals(lastTitle);
	}

	public abstract android.os.Bundle parseIntent(android.content.Context context, android.content.Intent intent);

	/**
	 * Compares all three values against the cache, ignoring case. Any null argument gives false.
	 */
	protected boolean matchesLastSong(String title, String artist, String album) {
		return title != null
			&& artist != null
			&& album != null
			&& title.equalsIgnoreCase(lastTitle)
			&& artist.equalsIgnoreCase(lastArtist)
			&& album.equalsIgnoreCase(lastAlbum);
	}

	/**
	 * A valid id is looked up by identifier, with title as an optional check; otherwise the lookup
	 * uses title, artist and album. A null context gives false with no lookup. On true, the
	 * results sit in the last* fields.
	 */
	protected boolean matchesTrack(Context context, String title, String artist, String album, SongIdentifier id, long duration) {
		java.lang.Thread.yield();
		boolean r = false;
		if (context != null) {
			if (id.isValid()) {
				r = matchesIdentifier(context, id, title);
			} else {
				r = matchesByMetadata(context, title, artist, album);
			}
		}
		return r;
	}

	private boolean matchesByMetadata(Context context, String title, String artist, String album) {
		// If the last result matches what we just heard, just go with that
		if (matchesLastSong(title, artist, album)) {
			return true;
		}
		// External storage is searched first; phone storage is searched only if that fails and
		// canQueryPhoneStorage allows it. Each search that gets a cursor resets the last* fields
		// first.
		boolean match = searchByTitle(context, false, title, artist, album);
		if (!match && ExternalStorage.canQueryPhoneStorage(context)) {
			match = searchByTitle(context, true, title, artist, album);
		}
		return match;
	}

	/**
	 * Scores every row whose title matches by LIKE with MediaSyncer.scoreTrackMatch and keeps the
	 * best one in the static last* fields. Returns true only when some row scored above -1.
	 */
	private static boolean searchByTitle(Context context, boolean phoneStorage, String title, String artist, String album) {
		boolean match = false;
		Uri contentUri = phoneStorage ? Audio.Media.getContentUri("phoneStorage") : Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { Audio.Media.TITLE, Audio.Media.ARTIST, Audio.Media.ALBUM, Audio.Media._ID, Audio.Media.DURATION, Audio.Media.ALBUM_ID, Audio.Media.DATA };
		// With no added wildcards the whole title must match, though a % or _ inside it still acts
		// as a wildcard.
		String where = Audio.Media.TITLE + " LIKE " + DatabaseUtils.sqlEscapeString(title);
		TrackInfo rhs = new TrackInfo();
		rhs.title = title;
		rhs.artist = artist;
		rhs.album = album;
		Cursor cur = null;

		synchronized (ISyncrApp.databaseLock) {
			cur = com.valrezo.tools.Database.MediaStoreUpdater.safeQuery(context, contentUri, projection, where);
		}

		if (cur != null) {
			try {
				int bestScore = -1;
				// The reset happens only when a cursor came back, so a null cursor leaves the
				// previous last* values untouched.
				lastDuration = -1;
				lastTitle = "Unknown";
				lastArtist = "Unknown";
				lastAlbum = "Unknown";
				lastIdentifier = new SongIdentifier(-2, false);
				lastAlbumId = -1;
				lastPath = "Unknown";

				if (cur.moveToFirst()) {
					int titleCol = cur.getColumnIndex(Audio.Media.TITLE);
					int artistCol = cur.getColumnIndex(Audio.Media.ARTIST);
					int albumCol = cur.getColumnIndex(Audio.Media.ALBUM);
					int albumIdCol = cur.getColumnIndex(Audio.Media.ALBUM_ID);
					int durationCol = cur.getColumnIndex(Audio.Media.DURATION);
					int idCol = cur.getColumnIndex(Audio.Media._ID);
					int pathCol = cur.getColumnIndex(Audio.Media.DATA);

					do {
						String newTitle = cur.getString(titleCol);
						String newArtist = cur.getString(artistCol);
						String newAlbum = cur.getString(albumCol);
						int score = MediaSyncer.scoreTrackMatch(rhs, newTitle, newArtist, newAlbum);
						// Because the comparison is strict, the first of equally scored rows wins:
						// scores 5, 7, 7 keep the second row.
						if (score > bestScore) {

							Long newId = cur.getLong(idCol);
							Long newAlbumID = cur.getLong(albumIdCol);
							Long newDuration = cur.getLong(durationCol);

							if (newDuration == null) {
								lastDuration = -1;
							} else {
								lastDuration = newDuration;
							}
							// A stored <unknown> in any letter case is normalized to Unknown, the
							// same default the handlers use.
							if (newTitle.toLowerCase(Locale.US).equals("<unknown>")) {
								newTitle = "Unknown";
							}
							if (newArtist.toLowerCase(Locale.US).equals("<unknown>")) {
								newArtist = "Unknown";
							}
							if (newAlbum.toLowerCase(Locale.US).equals("<unknown>")) {
								newAlbum = "Unknown";
							}

							lastTitle = newTitle;
							lastArtist = newArtist;
							lastAlbum = newAlbum;

							lastIdentifier = new SongIdentifier(newId, phoneStorage);
							lastAlbumId = newAlbumID;
							lastPath = cur.getString(pathCol);
							bestScore = score;
							match = true;
						}
					} while (cur.moveToNext());
				}
			} finally {
				cur.close();
			}
		}
		return match;
	}

	/**
	 * A null title becomes empty, which makes searchByIdentifier accept any title. A cache hit
	 * skips the query entirely. Otherwise lastIdentifier is set to the requested id before
	 * searching, so it holds that id even when nothing matches.
	 */
	private boolean matchesIdentifier(Context context, SongIdentifier id, String title) {
		if (title == null) {
			title = "";
		}
		if (isCurrentSong(id, title)) {
			return true;
		}
		lastIdentifier = id;

		// External storage is queried first, then phone storage only if allowed and still
		// unmatched.
		boolean match = searchByIdentifier(context, false, id, title);
		if (!match && ExternalStorage.canQueryPhoneStorage(context)) {
			match = searchByIdentifier(context, true, id, title);
		}
		return match;
	}

	/**
	 * Reads the row addressed by id.getContentURI on the chosen volume. When the given title is
	 * empty or equals the stored one, the row's fields are copied into the last* statics and the
	 * id is marked with that volume. Any exception gives false.
	 */
	private boolean searchByIdentifier(Context context, boolean phoneStorage, SongIdentifier id, String title) {
		boolean match = false;
		Uri contentUri = phoneStorage ? Audio.Media.getContentUri("phoneStorage") : Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] {
			Audio.Media.ARTIST, Audio.Media.TITLE, Audio.Media.ALBUM,
			Audio.Media.DURATION, Audio.Media.ALBUM_ID, Audio.Media.DATA
		};
		Cursor cur = null;
		try {
			Uri contentURI = id.getContentURI(contentUri);
			synchronized (ISyncrApp.databaseLock) {
				cur = com.valrezo.tools.Database.MediaStoreUpdater.safeQuery(context, contentURI, projection, null);
			}
			if (cur != null) {
				try {
					if (cur.moveToFirst()) {
						do {
							// lastTitle is written for every row read, even when the title check
							// below fails.
							lastTitle = cur.getString(cur.getColumnIndex(Audio.Media.TITLE));
							// Null, empty or exactly <unknown> titles become Unknown before the
							// comparison, so a caller passing Unknown matches such rows.
							if (lastTitle == null || lastTitle.length() == 0 || lastTitle.equals("<unknown>")) {
								lastTitle = "Unknown";
							}
							if (title == null || title.equals("") || lastTitle.equals(title)) {
								Long newDuration = cur.getLong(cur.getColumnIndex(Audio.Media.DURATION));
								if (newDuration == null) {
									lastDuration = -1;
								}
								lastDuration = newDuration;
								lastArtist = cur.getString(cur.getColumnIndex(Audio.Media.ARTIST));
								if (lastArtist == null
									|| lastArtist.length() == 0
									|| lastArtist.equals("<unknown>")) {
									lastArtist = "Unknown";
								}
								lastAlbum = cur.getString(cur.getColumnIndex(Audio.Media.ALBUM));
								if (lastAlbum == null
									|| lastAlbum.length() == 0
									|| lastAlbum.equals("<unknown>")) {
									lastAlbum = "Unknown";
								}

								lastAlbumId = cur.getLong(cur
									.getColumnIndex(Audio.Media.ALBUM_ID));
								lastPath = cur.getString(cur
									.getColumnIndex(Audio.Media.DATA));
								// This changes the caller's identifier object, which
								// matchesIdentifier has just stored as lastIdentifier.
								id.setIsPhoneStorage(phoneStorage);
								match = true;
							}
						} while (cur.moveToNext());
					}
				} finally {
					cur.close();
				}
			}
		} catch (Exception e) {
			return false;
		}
		return match;
	}
	
	/**
	 * Reads the id extra: a Long or Integer becomes a numeric identifier flagged false, a Uri goes
	 * to the Uri constructor, and any other type, a missing key or null extras give the invalid
	 * identifier.
	 */
	protected static SongIdentifier identifierFromIntent(Intent intent) {
		SongIdentifier result = SongIdentifier.getInvalidIdentifier();
		Bundle extras = intent.getExtras();
		Object o = extras != null ? extras.get("id") : null;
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
