/*
 * Rewrites MediaStore audio rows for .m4a and .aac files using tags read by Mp4TagReader, and
 * keeps the genre tables in step. scanMediaTags drives the work. loadGenres first fills the shared
 * static maps genreUris (genre name to members uri) and genreMembership (audio id to the members
 * uris that hold it). Each matching row's tags then become ContentValues, flushed through
 * batchUpdate in groups of up to 300. Genres go into a genre_name column when supportsGenres finds
 * one, and otherwise into the Genres members tables through addToGenre. The safe* helpers swallow
 * provider exceptions and return -1, null or false, and the batch entry points pick
 * BatchOperations or single calls by SDK version.
 */
package com.valrezo.tools.Database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.valrezo.tools.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreUpdater
{
	/**
	 * Decides in scanMediaTags whether the AlbumArtist tag replaces the Artist tag in the artist
	 * column.
	 */
	private static ArtistUpdateType artistUpdateMode = ArtistUpdateType.ArtistForAll;
	
	
	/**
	 * Build.VERSION.SDK is the API level as a string, such as "4", which becomes 4.0f. Devices at
	 * 4 or lower take the one-call-per-row paths, because applyBatch first appears in API 5.
	 */
	private final static Float sdkVersion = Float.valueOf(Build.VERSION.SDK);
	/**
	 * Keys are genre names, using readGenreName's substitute for blank ones, and values are
	 * members uris. loadGenres replaces this map and genreMembership at the start of each scan.
	 */
	private static Map genreUris = new HashMap();
	/**
	 * Keyed by Long audio id; addToGenre looks it up with an autoboxed long, so the keys match.
	 */
	private static Map genreMembership = new HashMap();
	private static final String[] genreProjection = new String[]{BaseColumns._ID, "name"};
	private static final String[] mediaProjection = new String[]{"_id", MediaStore.Audio.Media.DATA, "album_id", "album_key", "album"};
	private static final String[] mediaProjectionWithGenre = new String[]{"_id", MediaStore.Audio.Media.DATA, "album_id", "album_key", "album", "genre_name"};
	/**
	 * Null until supportsGenres first runs, then holds that probe's answer for the life of the
	 * process.
	 */
	private static Boolean hasGenreColumn = null;

	/**
	 * Reads tags only for rows the query returns, and queues an update only when the tags give an
	 * artist. Rows whose stored genre equals their album or "<unknown>" are gathered per genre.
	 * After the cursor closes, each of those genres is removed when the gathered rows are all its
	 * members.
	 */
	public static void scanMediaTags(Context context, Uri mediaUri){

		try
		{
			loadGenres(context);

			List<ContentValues> list = new ArrayList<ContentValues>();
			List<Uri> uriList = new ArrayList<Uri>();

			boolean sg = supportsGenres(context);
			Cursor cursor = queryMedia(context, mediaUri);
			if(cursor != null)
			{
				HashMap<String, List<Long>> tempGenreList = new HashMap();
				try{
					if(cursor.moveToFirst())
					{
						do
						{
							Long id = cursor.getLong(cursor.getColumnIndex("_id"));
							String file = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
							// See if we need to remove the genre
							if(sg)
							{
								String album = cursor.getString(cursor.getColumnIndex("album"));
								String genre = cursor.getString(cursor.getColumnIndex("genre_name"));
								if(genre != null && (genre.equals(album) || genre.equals("<unknown>")))
								{
									List<Long> lla;
									if(tempGenreList.containsKey(genre))
										lla = tempGenreList.get(genre);
									else
									{
										lla = new ArrayList<Long>();
										tempGenreList.put(genre, lla);
									}
									lla.add(id);	
								}
							}

							// Now fill contentvalues
							HashMap fileinfo = null;

							// Lower-casing lets names such as SONG.M4A through. Any other file
							// leaves fileinfo null, so the row is skipped.
							if(file.toLowerCase().endsWith(".m4a") || file.toLowerCase().endsWith(".aac"))
							{
								fileinfo = Mp4TagReader.readTags(file);
							}


							if(fileinfo != null && fileinfo.size() > 0)
							{
								// Load up content values

								ContentValues cv = new ContentValues();

								boolean useAlbumArtist = false;
								// The Compilation tag sets the flag, and the switch may then
								// override it. AlbumArtistForCompilations keeps it, ArtistForAll
								// clears it, and AlbumArtistForAll forces it.
								if (fileinfo.containsKey(MediaTag.Compilation) && ((Boolean) fileinfo.get(MediaTag.Compilation)).booleanValue()) {
									useAlbumArtist = true;
								}
								switch (artistUpdateMode) {
								case AlbumArtistForCompilations:
									// keep the compilation flag
									break;
								case ArtistForAll:
									useAlbumArtist = false;
									break;
								case AlbumArtistForAll:
									useAlbumArtist = true;
									break;
								default:
									useAlbumArtist = false;
									break;
								}

								// Album
								if(fileinfo.containsKey(MediaTag.Album))
									cv.put("album", (String) fileinfo.get(MediaTag.Album));
								// Artist
								if(fileinfo.containsKey(MediaTag.Artist))
									cv.put("artist", (String) fileinfo.get(MediaTag.Artist));
								
								// Album Artist
								if(fileinfo.containsKey(MediaTag.AlbumArtist) && useAlbumArtist)
									cv.put("artist", (String) fileinfo.get(MediaTag.AlbumArtist));
								
								// Year
								if(fileinfo.containsKey(MediaTag.Year))
									cv.put("year", (Integer) fileinfo.get(MediaTag.Year));
								// Title
								if(fileinfo.containsKey(MediaTag.Title))
								{
									cv.put(MediaStore.MediaColumns.DISPLAY_NAME, (String) fileinfo.get(MediaTag.Title));
									cv.put("title", (String) fileinfo.get(MediaTag.Title));

								}
								// Track / Disk
								int track = 0;
								// Packs disc and track into one number: disc 2 and track 5 give 5
								// + 2*1000 = 2005. Each part is taken modulo 1000, so track 1234
								// counts as 234. A total of zero leaves the track column
								// untouched.
								if(fileinfo.containsKey(MediaTag.Track))
									track			= ((Integer) fileinfo.get(MediaTag.Track)).intValue() % 1000;
								if(fileinfo.containsKey(MediaTag.Disk))
									track += (((Integer) fileinfo.get(MediaTag.Disk)).intValue() % 1000) * 1000;
								if(track>0)
									cv.put("track", Integer.toString(track));

								// Genre
								if(fileinfo.containsKey(MediaTag.Genre) && sg)
								{
									cv.put("genre_name", (String) fileinfo.get(MediaTag.Genre));

								}
								// A row without an artist tag is not written at all, even when it
								// has a title or album.
								if(cv.size()>0 && cv.containsKey("artist"))
								{
									cv.put(MediaStore.Audio.Media.DATA, file);
									Uri uri = ContentUris.withAppendedId(mediaUri, id);
									list.add(cv);
									uriList.add(uri);				
									
									
									// Without a genre_name column, the genre is written to the
									// Genres tables at once, before this row's batch is flushed.
									// Any failure there is ignored and does not stop the scan.
									if(!sg && fileinfo.containsKey(MediaTag.Genre))
									{
										try{
											String genre		= (String) fileinfo.get(MediaTag.Genre);
											addToGenre(context, id, genre);

										}catch(Exception efg)
										{}
									}
									
									// Flushes at 300 entries or on the cursor's last row. list and
									// uriList stay parallel because they are always added to and
									// cleared together.
									if(list.size()>=300 || cursor.isLast())
									{
										MediaStoreUpdater.batchUpdate(context, uriList, list);
										list.clear();
										uriList.clear();
									}
								}
							}
						}
						while(cursor.moveToNext());
						// Save whatever is still pending when the last row was skipped
						if(list.size()>0)
						{
							MediaStoreUpdater.batchUpdate(context, uriList, list);
							list.clear();
							uriList.clear();
						}
					}
				}
				finally
				{
					cursor.close();
				}
				if(tempGenreList.size()>0)
					for(String argGenre : tempGenreList.keySet())
					{
						List<Long> claList = tempGenreList.get(argGenre);
						deleteGenreIfEmpty(context, argGenre, claList);
					}
			}
		}
		catch(Exception e)
		{
			Logger.logException(e);
		}
		
	}

	/**
	 * Pairs list and selectionList by position, so selectionList must be at least as long as list
	 * or get throws. A failing single update does not stop the loop, because safeUpdate returns -1
	 * instead of throwing.
	 */
	static void updateEach(Context context, Uri mediaUri, List<ContentValues> list, List<String> selectionList)
	{	
		int i=0;	 
		for(ContentValues cv: list)
		{
			String selection = selectionList.get(i);
			MediaStoreUpdater.safeUpdate(context, mediaUri, cv, selection);
			i++;
		}
	}

	/**
	 * Finds the genre's members uri: first in the cache, then by an escaped name query, and
	 * finally by inserting a new genre. It then removes the audio id from every other members uri
	 * recorded in genreMembership. It inserts the id into the new genre unless it is already a
	 * member there. A null or empty name does nothing.
	 */
	private static void addToGenre(Context context, long audioId, String genreName)
	{
		ContentValues values = new ContentValues();
		if(genreName!=null && genreName.length()>0)
		{
			// See if genre exists or not
			Uri genreRef = (Uri) genreUris.get(genreName);

			if(genreRef == null)
			{
				Cursor cursor = null;
				try{
					cursor = MediaStoreUpdater.safeQuery(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreProjection, "name=" + DatabaseUtils.sqlEscapeString(genreName));
					if(cursor == null || cursor.getCount() == 0)
					{
						values.clear();
						values.put("name", genreName);
						genreRef	= MediaStoreUpdater.safeInsert(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values);
					}
					else
					{
						// A fresh cursor sits before the first row, so this moves to the first
						// match. Column 0 is _ID, per genreProjection.
						cursor.moveToNext();
						genreRef = ContentUris.withAppendedId(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, cursor.getLong(0));
					}

					if(genreRef != null)
					{
						// Found and inserted uris both point at the genre row. Appending "members"
						// targets the table linking audio ids to it, which the deletes and the
						// insert below use.
						genreRef	= Uri.withAppendedPath(genreRef, "members");
						genreUris.put(genreName, genreRef);
					}

				}
				finally
				{
					if(cursor != null) cursor.close();
				}
			}
			if(genreRef != null)
			{
				// Remove from old
				boolean doInsert = true;
				try {
					if(genreMembership.containsKey(audioId))
					{
						List<Uri> oldGL = (List<Uri>) genreMembership.get(audioId);
						for (Uri oldRef : oldGL) 
						{
							if(!oldRef.equals(genreRef))
							{
								// If it's not the same delete it
								Thread.yield();
								MediaStoreUpdater.safeDelete(context, oldRef, "audio_id = " + audioId);
							}
							else
								doInsert = false;
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				// Add to new
				if(doInsert)
				{
					values.clear();
					values.put("audio_id", audioId);
					MediaStoreUpdater.safeInsert(context, genreRef, values);			
				}
			}


		}
	}

	/**
	 * Limits the query to DATA paths ending in .m4a or .aac and adds genre_name when it exists.
	 * Returns null when the query fails.
	 */
	private static Cursor queryMedia(Context context, Uri mediaUri) {
		final String[] projection = supportsGenres(context)?mediaProjectionWithGenre:mediaProjection;
		final String scope = "(" + MediaStore.Audio.Media.DATA + " like '%.m4a' or " + MediaStore.Audio.Media.DATA + " like '%.aac')";

		final Cursor cursor = safeQuery(context, mediaUri, projection, scope);

		return cursor;
	}

	/**
	 * Probes by selecting genre_name with selection "album_id= 0", so a non-null cursor means the
	 * column exists. safeQuery already turns query exceptions into null. The cached value starts
	 * as false, so a failed probe stays false.
	 */
	public static boolean supportsGenres(Context context)
	{
		if(hasGenreColumn == null)
		{
			hasGenreColumn = false;
			Cursor cursor = null ;
			try{
				cursor = MediaStoreUpdater.safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"genre_name"}, "album_id= 0");
				if(cursor != null)
				{
					hasGenreColumn = true;
				}
			} catch(SQLiteException fasd)
			{
				hasGenreColumn = false;
			}
			finally{
				if(cursor != null)cursor.close();
			}
		}
		return hasGenreColumn;
	}

	/**
	 * Returns null when the resolver throws. The caller owns any returned cursor and must close
	 * it.
	 */
	public static Cursor safeQuery(Context context, Uri uri, String[] projection, String selection)
	{
		Cursor cursor = null;
		try{
			ContentResolver resolver = context.getContentResolver();
			cursor =  resolver.query(uri, projection, selection, null, null);
		}catch(Exception e)
		{

		}
		return cursor;
	}

	/**
	 * Returns the number of rows changed, or -1 when the update threw.
	 */
	public static int safeUpdate(Context context, Uri uri, ContentValues cv, String selection)
	{
		int status = -1 ;
		try{
			ContentResolver resolver = context.getContentResolver();
			status	= resolver.update(uri, cv, selection, null);
		}catch(Exception e)
		{
		}
		return status;
	}

	public static Uri safeInsert(Context context, Uri uri, ContentValues cv)
	{
		Uri status = null;
		try{
			ContentResolver resolver = context.getContentResolver();
			status	= resolver.insert(uri, cv);
		}catch(Exception e)
		{

		}

		return status;
	}

	/**
	 * Inserts in chunks of 100. If the chunks do not account for the whole list, the remaining
	 * non-null items are inserted singly.
	 */
	public static void bulkInsert(Context context, Uri uri, List<ContentValues> list)
	{
		try{
			ContentResolver resolver = context.getContentResolver();
			int res = -1;
			try{
				int max_index = 100;
				int index =0;
				while(index < list.size())
				{
					// Shrinks the last chunk: 250 items give chunks of 100, 100 and then 50.
					if(max_index > list.size() - index)
						max_index = list.size() - index;
					
					ContentValues[] cca = new ContentValues[max_index];
					for(int i=0;i<max_index;i++)
					{
						cca[i] = list.get(i+index);
					}
					int temp = resolver.bulkInsert(uri, cca);
					if(temp > 0)
					{
						// The resolver returns how many rows it inserted, so res becomes the
						// absolute count covered so far, for example 100 and then 200. A zero
						// return ends the loop.
						res = temp+index;
						index = res;
					}
					else
						break;
				}
			}catch(Exception bulkError)
			{
				Logger.logException(bulkError);
			}
			// The single inserts start at res, or at 0 when no chunk succeeded and res is still
			// -1. An empty list leaves res at -1, so this loop runs over an empty sublist.
			if(res != list.size())
			{
				// Bulk insert did not cover the whole list, insert the rest one by one
				for(ContentValues cv: list.subList(res > 0 ? res : 0, list.size()))
				{
					if(cv != null)
					{
						safeInsert(context, uri, cv);
					}
				}
			}
		}
		catch(Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * True only when at least one row was deleted. False when no row matched or the call threw.
	 */
	public static boolean safeDelete(Context context, Uri uri, String selection)
	{
		boolean status = false;
		try{
			ContentResolver resolver = context.getContentResolver();
			status = resolver.delete(uri, selection, null)>0;
		}catch(Exception e)
		{
		}

		return status;
	}

	public static void deleteWithSelections(Context context, Uri uri, List<String> list) {
		try {
			if (sdkVersion <= 4.0f) {
				for (String selection : list) {
					MediaStoreUpdater.safeDelete(context, uri, selection);
				}
			} else {
				BatchOperations batch = new BatchOperations(new MediaStoreUpdater());
				batch.applyDeletes(context, uri, list);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * On API 5 and up, a false result from applyUpdates makes updateOneByOne rewrite the whole
	 * list, including rows that earlier batches already set to the same values.
	 */
	public static void batchUpdate(Context context, List<Uri> uris, List<ContentValues> values) {
		try {
			boolean status = false;
			if (sdkVersion <= 4.0f) {
				updateOneByOne(context, uris, values);
			} else {
				BatchOperations batch = new BatchOperations(new MediaStoreUpdater());
				status = batch.applyUpdates(context, uris, values);
				if (!status) {
					updateOneByOne(context, uris, values);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Indexes values by the position in uris, so values must be at least as long as uris. i
	 * advances past null uris too, which keeps the pairs aligned, and null values are skipped.
	 */
	private static void updateOneByOne(Context context, List<Uri> uris, List<ContentValues> values) {
		int i = 0;
		for (Uri uri : uris) {
			if (uri != null) {
				ContentValues value = values.get(i);
				if (value != null && MediaStoreUpdater.safeUpdate(context, uri, value, null) <= 0) {
				}
			}
			i++;
		}
	}

	/**
	 * selectionList carries the ContentValues and list carries the selections.
	 * applyUpdatesWithSelection takes them in the opposite order.
	 */
	public static void batchUpdateWithSelections(Context context, Uri mediaUri, List<ContentValues> selectionList, List<String> list) {

		try {
			if (sdkVersion <= 4.0f) {
				updateEach(context, mediaUri, selectionList, list);
			} else {
				BatchOperations batch = new BatchOperations(new MediaStoreUpdater());
				batch.applyUpdatesWithSelection(context, mediaUri, list, selectionList);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Rebuilds both maps from scratch, so entries from a previous scan are dropped. For each
	 * genre, it reads the audio ids listed in that genre's members table.
	 */
	private static void loadGenres(Context context) {
		genreUris = new HashMap();
		genreMembership = new HashMap();
		Uri baseUri;
		final String[] projection = new String[]{BaseColumns._ID, "name"};

		final Cursor cursor = safeQuery(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, null);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				do{
					Long genreId	= cursor.getLong(0);
					// Null, blank and "<unknown>" names all map to one fixed substitute. Those
					// genres share a single key, and the last one loaded wins.
					String genreName= readGenreName(context, cursor, 1);
					baseUri			= MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
					genreUris.put(genreName, baseUri);
					// Now get contents
					{
						final Cursor cursor2 = safeQuery(context, baseUri, new String[]{BaseColumns._ID}, null);
						if(cursor2 != null)
						{
							if(cursor2.moveToFirst())
							{
								do{
									Long id	= cursor2.getLong(0);
									if(genreMembership.containsKey(id))
									{
										List<Uri> curGL = (List<Uri>) genreMembership.get(id);
										if(!curGL.contains(baseUri))
											curGL.add(baseUri);
									}
									else
									{
										List<Uri> curGL = new ArrayList<Uri>();
										curGL.add(baseUri);
										genreMembership.put(id, curGL);
									}
								}
								while(cursor2.moveToNext());
							}
							cursor2.close();
						}
					}
				}
				while(cursor.moveToNext());
			}
			cursor.close();
		}

	}

	private static String readGenreName(Context context, Cursor cursor, int index) {
		String name = cursor.getString(index);
		if (name == null || name.equals("<unknown>") || (name.trim().length() == 0)) {
			name = "askflslkdjf";
		}
		return name;
	}

	/**
	 * Finds the first genre with this exact name and counts its members. It deletes by name only
	 * when that count equals the number of rows gathered for it in scanMediaTags. The count stays
	 * -1 when the members query fails or returns no rows, so such genres are kept. The delete
	 * matches on name, so every genre row with this name goes.
	 */
	private static void deleteGenreIfEmpty(Context context, String argGenre, List<Long> claList)
	{

		String[] proj2 = new String[]{MediaStore.Audio.Genres._ID};
		Cursor genreCursor = safeQuery(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj2, MediaStore.Audio.Genres.NAME + " = " + DatabaseUtils.sqlEscapeString(argGenre));
		Long genreId = -1L;
		if(genreCursor != null)
		{
			try{
				if(genreCursor.moveToFirst())
				{
					genreId = genreCursor.getLong(0);
				}
			} finally
			{
				genreCursor.close();
			}
		}
		if(genreId != -1) {
			Cursor genre_cursor = safeQuery(context, Uri.withAppendedPath(ContentUris.withAppendedId(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreId), "members"), new String[]{"*"}, null);
			int genre_cursor_ct = -1;
			if(genre_cursor != null){
				try{
					if(genre_cursor.moveToFirst())
					{
						genre_cursor_ct = genre_cursor.getCount();
					}
				} finally{
					genre_cursor.close();
				}
			}
			
			if(genre_cursor_ct > 0 && genre_cursor_ct == claList.size())
			{
				safeDelete(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres.NAME + " = " + DatabaseUtils.sqlEscapeString(argGenre));
			}
		}
	}
}
