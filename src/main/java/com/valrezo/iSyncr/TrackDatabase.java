/*
 * Static access layer over one shared SongDatabase holding a songs table. Callers bracket use with
 * acquire and release, which open the database on first use and close it when the last user
 * releases. Songs are found by exact path and, failing that, by title plus a loose album and
 * artist score from matchScore. getTrackFromIntent falls back through the database, the intent's
 * own fields and TrackIntentHandler, and writes what it finds back. Every write goes through
 * normalizeValues so rows always carry each known column. Helpers map live-list field keys and
 * sort keys to column names and value kinds.
 */
package com.valrezo.iSyncr;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.shared.Track;
import com.valrezo.shared.TrackIntentHandler;
import com.valrezo.tools.ExternalStorage;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TrackDatabase {
	/**
	 * Opened lazily by acquire and set back to null by the last release; the query and write
	 * methods use it without a null check, so they need an acquire still held.
	 */
	private static SongDatabase db = null;

	private volatile static int refCount = 0;

	/**
	 * Each call must be paired with one release; only the first call after the count reaches zero
	 * creates a new database.
	 */
	public static synchronized void acquire() {
		refCount++;
		if (db == null) {
			db = new SongDatabase();
		}
	}

	/**
	 * Closes the database only when the count drops to exactly zero; later calls then need a fresh
	 * acquire before any query.
	 */
	public static synchronized void release() {
		refCount--;
		if (refCount == 0) {
			if (db != null) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Returns the _id of the song, trying an exact path first and then a title match scored on
	 * album and artist; 0 means no song was found.
	 */
	public static synchronized long findSongId(Context context, String title, String artist, String album, String path) {
		long songId = 0;
		// A path of "Unknown" is treated like no path and goes straight to the title search.
		if (path != null && path.length() > 0 && !path.equals("Unknown")) {
			Cursor c = null;
			String[] colAr = new String[] { "_id" };
			c = db.querySongs(context, "songs", colAr, "_path=" + DatabaseUtils.sqlEscapeString(path), null, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						do {
							// If several rows share the path, the id of the last row read wins.
							songId = c.getLong(c.getColumnIndex("_id"));
						} while (c.moveToNext());
					}
				} finally {
					c.close();
				}
			}
		}

		// Only reached when the path search found nothing; title, artist and album must be
		// non-null here because they are trimmed.
		if (songId == 0) {
			title = title.trim();
			artist = artist.trim();
			album = album.trim();
			Cursor c = null;
			String[] colAr = new String[] { "_artist", "_album", "_id" };
			c = db.querySongs(context, "songs", colAr, "_name=" + DatabaseUtils.sqlEscapeString(title), null, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						// Starts below any real score, but a row still needs a positive score to
						// be chosen, so a title with no album and artist match leaves songId at 0.
						int highestScore = -1;
						int artistIdx = c.getColumnIndex("_artist");
						int albumIdx = c.getColumnIndex("_album");

						do {

							// Example: album "Abbey Road" against stored "Abbey Road (Remastered)"
							// scores 4, and an identical artist scores 8, giving 12.
							int matchScore = 0;
							String cAlbum = c.getString(albumIdx);
							if (cAlbum != null) {
								int matchAlbumScore = matchScore(album, cAlbum);
								if (matchAlbumScore > 0) {
									String cArtist = c.getString(artistIdx);
									if (cArtist != null) {
										int matchArtistScore = matchScore(artist, cArtist);
										if (matchArtistScore > 0) {
											matchScore = matchAlbumScore + matchArtistScore;
										}
									}
								}
							}

							// Only rows matching both album and artist are considered
							if (matchScore > 0 && matchScore > highestScore) {
								// The strict greater-than keeps the first row on a tie.
								highestScore = matchScore;
								songId = c.getLong(c.getColumnIndex("_id"));
							}
						} while (c.moveToNext());
					}
				} finally {
					c.close();
				}
			}
		}
		return songId;
	}

	/**
	 * Returns the rating of the row with this exact path, or -1 when there is none; with several
	 * rows the last one read wins.
	 */
	public static synchronized int getRatingByPath(Context context, String path) {
		int rating = -1;
		Cursor c = null;
		String[] colAr = new String[] { "_rating" };
		c = db.querySongs(context, "songs", colAr, "_path=" + DatabaseUtils.sqlEscapeString(path), null, null, null, null);
		try {
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						rating = c.getInt(c.getColumnIndex("_rating"));
					} while (c.moveToNext());
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rating;
	}

	/**
	 * Builds a Track for the song named by the intent, trying each source in turn and storing what
	 * it finds so a later call can find it by path. Returns null when no source gives a track.
	 */
	public static synchronized Track getTrackFromIntent(Context context, Intent intent) {
		String path = IntentTrackInfo.getPath(intent);
		Track returnedTrack = null;
		try {
			Cursor c = null;
			String[] colAr = new String[] { "_name", "_artist", "_album", "_path", "_id" };
			// The path is matched exactly. sqlEscapeString only quotes the value.
			c = db.querySongs(context, "songs", colAr, "_path=" + DatabaseUtils.sqlEscapeString(path), null, null, null, null);
			// Only the last matching row is kept, each with a default SongIdentifier and the row's
			// _id as persistent id.
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						do {
							String title = c.getString(0);
							String artist = c.getString(1);
							String album = c.getString(2);
							String cpath = c.getString(3);
							long pid = c.getLong(4);
							returnedTrack = new Track(Track.buildTrackBundle(title, artist, album, new SongIdentifier(0, false), 0, 0L, 3, 3, cpath, pid));
						} while (c.moveToNext());
					}
				} finally {
					c.close();
				}
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}

		// A stored row with _id 0 counts as not found, so the intent's persistent id may replace
		// it.
		if (returnedTrack == null || (returnedTrack != null && returnedTrack.getPersistentID() == 0)) {
			// The intent's persistent id is used as the track's id and, below, stored as the row's
			// _id.
			long time = IntentTrackInfo.getPersistentId(intent);
			if (time != 0) {
				Bundle b = Track.buildTrackBundle(IntentTrackInfo.getTitle(intent), IntentTrackInfo.getArtist(intent), IntentTrackInfo.getAlbum(intent), new SongIdentifier(0, false), 0, 0L, 3, 3, path, time);
				try {
					returnedTrack = new Track(b);
					if (returnedTrack != null) {
						ContentValues values = new ContentValues();
						values.put("_path", path);
						values.put("_name", returnedTrack.getTrackTitle());
						values.put("_artist", returnedTrack.getArtist());
						values.put("_album", returnedTrack.getAlbum());
						values.put("_id", returnedTrack.getPersistentID());
						// Stores the intent's metadata under this path, so the next lookup by path
						// gets this id directly.
						TrackDatabase.updateSong(context, values);
					}
				} catch (InvalidMetadataException ime) {
					ErrorLogger.logException(ime);
				}
			}
		}

		// Reached only when neither the database nor an intent id gave a track.
		if (returnedTrack == null) {
			try {
				returnedTrack = TrackIntentHandler.findTrack(context, path, false);
			} catch (InvalidMetadataException ime) {
				ErrorLogger.logException(ime);
			}
			// The second lookup, with the flag set, runs only when phone storage may be queried.
			if (returnedTrack == null && ExternalStorage.canQueryPhoneStorage(context)) {
				try {
					returnedTrack = TrackIntentHandler.findTrack(context, path, true);
				} catch (InvalidMetadataException ime) {
					ErrorLogger.logException(ime);
				}
			}

			// A track titled "Unknown" is replaced by the intent's metadata when the intent has an
			// id or a real title; otherwise it is kept.
			if ((returnedTrack != null && returnedTrack.getTrackTitle().equals("Unknown")) || returnedTrack == null) {
				long time = IntentTrackInfo.getPersistentId(intent);
				// A zero id with a real title still builds a track, with persistent id 0.
				if (time != 0 || !IntentTrackInfo.getTitle(intent).equals("Unknown")) {
					Bundle b = Track.buildTrackBundle(IntentTrackInfo.getTitle(intent), IntentTrackInfo.getArtist(intent), IntentTrackInfo.getAlbum(intent), new SongIdentifier(0, false), 0, 0L, 3, 3, path, time);
					try {
						returnedTrack = new Track(b);
					} catch (InvalidMetadataException ime) {
						ErrorLogger.logException(ime);
					}
				}
			}

			if (returnedTrack != null) {
				ContentValues values = new ContentValues();
				values.put("_path", path);
				values.put("_name", returnedTrack.getTrackTitle());
				values.put("_artist", returnedTrack.getArtist());
				values.put("_album", returnedTrack.getAlbum());
				// This write sets _duration but not _id, so normalizeValues stores _id as 0 and
				// the next call takes the intent-id path again.
				values.put("_duration", returnedTrack.getMillis());
				TrackDatabase.updateSong(context, values);
			}
		}

		return returnedTrack;
	}

	/**
	 * Returns the rating of the best title match by album and artist, or 0 when no row qualifies;
	 * unlike getRatingByPath the not-found value is 0.
	 */
	public static synchronized int getRatingByMetadata(Context context, String title, String artist, String album) {
		title = title.trim();
		artist = artist.trim();
		album = album.trim();
		int rating = 0;
		int highestScore = -1;
		Cursor c = null;
		String[] colAr = new String[] { "_artist", "_album", "_rating", "_path" };
		c = db.querySongs(context, "songs", colAr, "_name=" + DatabaseUtils.sqlEscapeString(title), null, null, null, null);
		try {
			if (c != null) {
				if (c.moveToFirst()) {
					int artistIdx = c.getColumnIndex("_artist");
					int albumIdx = c.getColumnIndex("_album");
					int pathIdx = c.getColumnIndex("_path");

					do {
						String cPath = c.getString(pathIdx);
						if (cPath != null && cPath.length() > 0) {
							File cFile = new File(cPath);
							// Rows whose file is no longer on disk are ignored, however well they
							// match.
							if (cFile.exists()) {
								int matchScore = 0;
								String cAlbum = c.getString(albumIdx);
								if (cAlbum != null) {
									int matchAlbumScore = matchScore(album, cAlbum);
									if (matchAlbumScore > 0) {
										String cArtist = c.getString(artistIdx);
										if (cArtist != null) {
											int matchArtistScore = matchScore(artist, cArtist);
											if (matchArtistScore > 0) {
												matchScore = matchAlbumScore + matchArtistScore;
											}
										}
									}
								}

								// Only rows matching both album and artist are considered
								if (matchScore > 0 && matchScore > highestScore) {
									highestScore = matchScore;
									rating = c.getInt(c.getColumnIndex("_rating"));
								}
							}
						}
					} while (c.moveToNext());
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rating;
	}

	/**
	 * Scores how closely two strings match, from 0 to 8. Note the parameter order: the first
	 * argument is the searched value and the second the stored one.
	 */
	public static int matchScore(String s2, String s1) {
		int matchScore = 0;
		String sLower1 = s1.toLowerCase(Locale.US);
		String sLower2 = s2.toLowerCase(Locale.US);
		// When either is empty: two empty strings give 8, an empty one against one containing
		// "unknown" in any case gives 2, anything else gives 0.
		if (s1.length() == 0 || s2.length() == 0) {
			if (s1.length() == 0 && s2.length() == 0) {
				matchScore = 8;
			} else {
				if (sLower1.contains("unknown") || sLower2.contains("unknown")) {
					matchScore = 2;
				}
			}
		} else {
			// Each containment test adds 2. Identical strings score 8; "beatles" against "Beatles"
			// passes only the two lowercase tests and scores 4; "Abbey Road" inside "Abbey Road
			// (Remastered)" scores 4.
			if (s1.contains(s2)) {
				matchScore += 2;
			}

			if (s2.contains(s1)) {
				matchScore += 2;
			}

			if (sLower1.contains(sLower2)) {
				matchScore += 2;
			}
			if (sLower2.contains(sLower1)) {
				matchScore += 2;
			}
		}

		return matchScore;
	}

	/**
	 * Returns null instead of throwing when the query fails, for example on an empty column name;
	 * the caller must close any cursor returned.
	 */
	public static synchronized Cursor querySongs(Context context, String[] columns, String where) {
		Cursor c = null;
		try {
			c = db.querySongs(context, "songs", columns, where, null, null, null, null);
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Fills defaults in every row before the batch replace, so each row carries all known columns.
	 */
	public static synchronized void updateSongs(Context context, List<ContentValues> songs) {
		for (ContentValues values : songs) {
			normalizeValues(values);
		}

		db.replaceSongs(context, songs);
	}

	public static synchronized boolean updateSong(Context context, ContentValues values) {
		normalizeValues(values);
		// False when insertSong reports -1; any other returned row id counts as success.
		return db.insertSong(context, values) != -1;
	}

	public static synchronized boolean updateSongWhere(Context context, String where, ContentValues changes) {
		return db.updateSong(context, where, changes);
	}

	/**
	 * Order fixes the ids returned by getFieldId; for example "rating" is 6, so reordering changes
	 * the id of every later key.
	 */
	private static final String[] FIELD_KEYS = { "artist", "album", "genre", "playCount", "lastPlayed", "lastSkipped", "rating", "skipCount", "title", "year", "dateAdded", "isPodcast" };

	/**
	 * Index of a live list field key, or -1 for an unknown key.
	 */
	public static int getFieldId(String field) {
		return Arrays.asList(FIELD_KEYS).indexOf(field);
	}

	/**
	 * Value type of a field id, as getColumnType gives it. An unknown id is text (0).
	 */
	public static int getFieldType(int id) {
		// An id at or past the array length throws, so ids should come from getFieldId. Example:
		// "rating" gives id 6, column "_rating", type 1.
		return id < 0 ? 0 : getColumnType(toColumnName(FIELD_KEYS[id]));
	}

	/**
	 * Groups columns by value kind: counts, rating, year and track number give 1, the three date
	 * columns give 2, _isPodcast gives 3, and any other name, including "", gives 0.
	 */
	public static int getColumnType(String column) {
		if (column.equals("_playcount") || column.equals("_rating") || column.equals("_skipcount") || column.equals("_year")) {
			return 1;
		}
		if (column.equals("_isPodcast")) {
			return 3;
		}
		if (column.equals("_dateAdded")) {
			return 2;
		}
		if (column.equals("_playedDate")) {
			return 2;
		}
		if (column.equals("_skippedDate")) {
			return 2;
		}
		if (column.equals("_trackNumber")) {
			return 1;
		}
		return 0;
	}

	/**
	 * Only the four "most" and "highest" keys are not regular; their "least" and "lowest"
	 * counterparts are.
	 */
	public static boolean isRegularSortKey(String key) {
		return !key.equals("highestRating") && !key.equals("mostRecentlyPlayed") && !key.equals("mostOftenPlayed") && !key.equals("mostRecentlyAdded");
	}

	/**
	 * Builds a dropdown adapter of the distinct non-null values of one field; returns null when
	 * the context is null, the query fails or no row has a value.
	 */
	public static synchronized ArrayAdapter createDistinctAdapter(Context context, String srcColumn) {
		String[] distinctArray = null;

		// Reuses the class lock it already holds, since synchronized methods are reentrant.
		Cursor c = querySongs(context, new String[] { toColumnName(srcColumn) }, null);
		try {

			if (c != null) {
				if (c.moveToFirst()) {
					// The set removes duplicates, so the adapter's order follows HashSet
					// iteration, not the table.
					HashSet<String> destSet = new HashSet<String>(c.getCount());
					do {
						String entry = c.getString(0);
						if (entry != null) {
							destSet.add(entry);
						}
					} while (c.moveToNext());

					if (destSet.size() > 0) {
						distinctArray = new String[destSet.size()];
						Iterator<String> i = destSet.iterator();
						int idx = 0;
						while (i.hasNext()) {
							distinctArray[idx++] = i.next();
						}
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		if (context != null && distinctArray != null) {
			return new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, distinctArray);
		}

		return null;
	}

	/**
	 * Maps a field or sort key to its column; several sort keys share a column, e.g. both
	 * "highestRating" and "lowestRating" give "_rating", and an unknown key gives "".
	 */
	public static String toColumnName(String srcColumn) {
		String dbColumn = "";
		if (srcColumn.equals("artist")) {
			dbColumn = "_artist";
		} else if (srcColumn.equals("album")) {
			dbColumn = "_album";
		} else if (srcColumn.equals("genre")) {
			dbColumn = "_genre";
		} else if (srcColumn.equals("playCount")) {
			dbColumn = "_playcount";
		} else if (srcColumn.equals("lastPlayed")) {
			dbColumn = "_playedDate";
		} else if (srcColumn.equals("lastSkipped")) {
			dbColumn = "_skippedDate";
		} else if (srcColumn.equals("rating")) {
			dbColumn = "_rating";
		} else if (srcColumn.equals("skipCount")) {
			dbColumn = "_skipcount";
		} else if (srcColumn.equals("title")) {
			dbColumn = "_name";
		} else if (srcColumn.equals("year")) {
			dbColumn = "_year";
		} else if (srcColumn.equals("dateAdded")) {
			dbColumn = "_dateAdded";
		} else if (srcColumn.equals("isPodcast")) {
			dbColumn = "_isPodcast";
		} else if (srcColumn.equals("album")) {
			dbColumn = "_album";
		} else if (srcColumn.equals("artist")) {
			dbColumn = "_artist";
		} else if (srcColumn.equals("genre")) {
			dbColumn = "_genre";
		} else if (srcColumn.equals("highestRating")) {
			dbColumn = "_rating";
		} else if (srcColumn.equals("lowestRating")) {
			dbColumn = "_rating";
		} else if (srcColumn.equals("mostRecentlyPlayed")) {
			dbColumn = "_playedDate";
		} else if (srcColumn.equals("leastRecentlyPlayed")) {
			dbColumn = "_playedDate";
		} else if (srcColumn.equals("mostOftenPlayed")) {
			dbColumn = "_playcount";
		} else if (srcColumn.equals("leastOftenPlayed")) {
			dbColumn = "_playcount";
		} else if (srcColumn.equals("mostRecentlyAdded")) {
			dbColumn = "_dateAdded";
		} else if (srcColumn.equals("leastRecentlyAdded")) {
			dbColumn = "_dateAdded";
		}
		return dbColumn;
	}

	/**
	 * Ensures every known column is present, missing text columns as "" and missing numeric ones
	 * as 0, before a row is written.
	 */
	private static void normalizeValues(ContentValues values) {
		ensureStringDefault(values, "_name");
		ensureStringDefault(values, "_artist");
		ensureStringDefault(values, "_album");
		ensureLongDefault(values, "_rating");
		ensureLongDefault(values, "_id");
		ensureStringDefault(values, "_genre");
		ensureLongDefault(values, "_playcount");
		ensureLongDefault(values, "_skipcount");
		ensureLongDefault(values, "_playedDate");
		ensureLongDefault(values, "_skippedDate");
		ensureLongDefault(values, "_year");
		ensureLongDefault(values, "_isPodcast");
		ensureLongDefault(values, "_dateAdded");
		ensureLongDefault(values, "_trackNumber");
		ensureLongDefault(values, "_bookmarkTime");
		ensureLongDefault(values, "_startTime");
		ensureLongDefault(values, "_stopTime");
		ensureLongDefault(values, "_volumeAdjustment");
		ensureLongDefault(values, "_albumRating");
		ensureLongDefault(values, "_isGapless");
		ensureLongDefault(values, "_releaseDate");
	}

	/**
	 * Keys already present with a long value are left unchanged; only a missing key is set to 0.
	 */
	private static void ensureLongDefault(ContentValues values, String key) {
		Long value = values.getAsLong(key);
		if (value == null) {
			value = 0L;
			values.put(key, value);
		}
	}

	/**
	 * An existing value, even an empty string, is kept; only a missing key is set to "".
	 */
	private static void ensureStringDefault(ContentValues values, String key) {
		String value = values.getAsString(key);
		if (value == null) {
			value = "";
			values.put(key, value);
		}
	}

	/**
	 * Deletes the rows of the given paths, without the class lock.
	 */
	public static void deleteSongs(Context context, List<String> paths) {
		db.deleteSongs(context, paths);
	}
}
