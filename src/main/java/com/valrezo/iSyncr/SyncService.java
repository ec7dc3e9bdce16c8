/*
 * A background intent worker that handles string actions: scanning a file into the media store,
 * deleting paths along with their media store rows, syncing on mount, play counts, ratings and
 * list refreshes. The static send methods build explicit intents to this same service, and
 * sendRatingUpdate writes the rating locally first. The static busy flag links the scan wait loop
 * to the scan callback, and ISyncrApp.databaseLock serialises every media store access. FILES_URI
 * is filled in by onHandleIntent and later read by deleteFile and findMediaId.
 */
package com.valrezo.iSyncr;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.valrezo.mediaWidget.RatingsSync;
import com.valrezo.shared.Track;
import com.valrezo.tools.DeviceCapabilities;
import com.valrezo.tools.MediaFileRemover;
import com.valrezo.tools.ServiceHelpers.JRTIntentService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

@TargetApi(11)
public class SyncService extends JRTIntentService
{
	/**
	 * volatile so the polling loop in onHandleIntent sees a write made on the scan callback's
	 * thread.
	 */
	static volatile boolean busy = false;
	/**
	 * Set on the first handled intent, and only on Honeycomb or later; until then it stays null.
	 */
	private static Uri FILES_URI = null;

	public SyncService()
	{
		super("SyncService", true);
	}

	@Override
	public void onCreate()
	{
		// Exceptions from the base lifecycle are swallowed here and in onDestroy.
		try
		{
			super.onCreate();
		}
		catch (Exception ex)
		{

		}
	}


	@Override
	public void onDestroy()
	{
		try
		{
			super.onDestroy();
		}
		catch (Exception ex)
		{

		}
	}

	// ***********************************
	// OnHandleIntent
	// ***********************************

	@Override
	protected void onHandleIntent(Intent workIntent)
	{
		if(workIntent != null)
		{
			// Each intent's work runs at minimum thread priority.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			if (FILES_URI == null)
			{
				if (DeviceCapabilities.isHoneycombOrLater())
					FILES_URI = MediaStore.Files.getContentUri("external");
			}
			try
			{
				String action = (String)workIntent.getAction();
				Log2.debug("doing work = " + action);
				// Cleared at the start of every intent; only the scan branch sets it.
				busy = false;	
				if(action != null)
				{
					if (action.equals("burt"))
					{

						String file = workIntent.getStringExtra("file");
						// The "goat" extra picks the MIME type: 0 (also used when the extra is
						// missing) or 1 give text/xml, 2 ends the intent without a scan, and any
						// other value passes an empty type.
						int what = workIntent.getIntExtra("goat", 0);		
						String type;
						switch (what)
						{
						case 0:
							type="text/xml";
							break;
						case 1:
							type="text/xml";
							break;
						case 2:
							return;
						default:
							type = "";
						}

						String[] rp = new String[1];
						rp[0] = file;

						String[] mimetypes = new String[1];
						mimetypes[0] = type;
						busy = true;

						synchronized (ISyncrApp.databaseLock)
						{
							MediaScannerConnection.scanFile(this, rp,mimetypes, new ScanCompletedListener(SyncService.this));	
						}
						// wait up to 2000 polls of 5 ms for the scan callback to clear the flag
						int i = 0;
						// At most 2000 × 5 ms, about 10 seconds, per scan. An interrupt is logged
						// and the polling continues.
						do
						{
							try {Thread.sleep(5);}catch(InterruptedException e){Log2.logException(e);};
							i++;
						}while(busy && i<2000);
					}
					else if (action.equals("ernie"))
					{
						String file = workIntent.getStringExtra("file");
						Log2.info("Deleting " + file);
						File fileRemove = new File(file);
						// A path that doesn't exist is skipped without a message; a failed delete
						// is only logged.
						if (fileRemove.exists())
						{
							if(!deleteRecursively(this, fileRemove))
							{
								Log2.info("Failed to delete " + fileRemove.getAbsolutePath());
							}
						}
					}
					else if(action.equals("com.valrezo.livelist.media_mounted"))
					{
						String mountPath = workIntent.getStringExtra("mountPath");
						MediaSyncer.performSync(this, mountPath);
					}
					else if(action.equals("com.valrezo.livelist.update_play_count"))
					{
						// The Track is rebuilt from the whole extras bundle that
						// sendPlayCountUpdate filled with buildTrackBundle. Missing counts default
						// to 0, false and 0L.
						Track li = new Track(workIntent.getExtras());
						Integer playCount = workIntent.getIntExtra("playcount", 0);
						Boolean skipCount = workIntent.getBooleanExtra("skipcount", false);
						Long timeDif = workIntent.getLongExtra("playtime", 0L);
						MediaSyncer.onTrackPlayed(this, li, playCount, skipCount, timeDif);
					}
					else if(action.equals("com.valrezo.livelist.update_rating"))
					{
						String songName = workIntent.getStringExtra("songName");
						String artistName = workIntent.getStringExtra("artistName");
						String albumName = workIntent.getStringExtra("albumName");
						Long newRating = workIntent.getLongExtra("newRating", 0L);
						String songPath = workIntent.getStringExtra("songPath");
						long id = workIntent.getLongExtra("id", 0L);
						RatingsSync.saveRating(this, newRating, songName, artistName, albumName, songPath, id);
						MediaSyncer.refreshAll(this);
					}
					else if(action.equals("com.valrezo.livelist.update"))
					{
						MediaSyncer.syncSafely(this);
					}
				}
			}
			catch(Exception e)
			{
			}
		}
	}

	public static void sendLiveListUpdate(Context c)
	{
		Intent serveIntent = new Intent("com.valrezo.livelist.update");
		ComponentName cn = new ComponentName(c.getPackageName(), "com.valrezo.iSyncr.SyncService");
		serveIntent.setComponent(cn);
		c.startService(serveIntent);
	}

	/**
	 * If errorHack is set or the path is null or empty, the fixed placeholder string is sent as
	 * mountPath instead, and performSync receives that.
	 */
	public static void sendMediaMounted(Context c, String mountPath, boolean errorHack)
	{
		String tempMountPath = mountPath;
		if(errorHack || tempMountPath == null || tempMountPath.length() == 0)
			tempMountPath = "$$$";
		Intent serveIntent = new Intent("com.valrezo.livelist.media_mounted");
		serveIntent.putExtra("mountPath", tempMountPath);
		ComponentName cn = new ComponentName(c.getPackageName(), "com.valrezo.iSyncr.SyncService");
		serveIntent.setComponent(cn);
		c.startService(serveIntent);
	}

	public static void sendRatingUpdate(Context c, String songName, String artistName, String albumName, Long newRating, String songPath, long id)
	{
		// acquire and release wrap the local write, with release in finally. If updateSongWhere
		// reports no match, path, name, artist and album are added and the full row goes to
		// updateSong. Errors are swallowed, and the intent is sent either way.
		TrackDatabase.acquire();

		try
		{
			String sid = MediaCounter.resolveSongPath(c, songName, artistName, albumName, songPath);
			if(sid != null &&  sid.length() != 0)
			{
				ContentValues nv = new ContentValues();
				nv.put("_rating", newRating);
				if(!TrackDatabase.updateSongWhere(c, sid, nv))
				{
					nv.put("_path", sid);
					nv.put("_name", songName);
					nv.put("_artist", artistName);
					nv.put("_album", albumName);	
					TrackDatabase.updateSong(c, nv);
				}
			}
		}
		catch(Exception ex)
		{

		}
		finally
		{
			TrackDatabase.release();
		}

		Intent serveIntent = new Intent("com.valrezo.livelist.update_rating");
		serveIntent.putExtra("songName", songName);
		serveIntent.putExtra("artistName", artistName);
		serveIntent.putExtra("albumName", albumName);
		serveIntent.putExtra("newRating", newRating);
		serveIntent.putExtra("songPath", songPath);
		serveIntent.putExtra("id", id);

		ComponentName cn = new ComponentName(c.getPackageName(), "com.valrezo.iSyncr.SyncService");
		serveIntent.setComponent(cn);
		c.startService(serveIntent);
	}

	public static void sendPlayCountUpdate(Context c, Track li, Integer newPlayCount, Boolean skipped, Long timeDifNoPause)
	{
		// When MediaScanner.canSync is false, the update is dropped without sending anything.
		if(MediaScanner.canSync(c))
		{		
			Intent serveIntent = new Intent("com.valrezo.livelist.update_play_count");
			serveIntent.putExtras(Track.buildTrackBundle(li));
			serveIntent.putExtra("playcount", newPlayCount);
			serveIntent.putExtra("skipcount", skipped);
			serveIntent.putExtra("playtime", timeDifNoPause);
			ComponentName cn = new ComponentName(c.getPackageName(), "com.valrezo.iSyncr.SyncService");
			serveIntent.setComponent(cn);
			c.startService(serveIntent);
		}
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public IBinder onBindIntent(Intent intent) 
	{
		return null;
	}

	@Override
	public boolean onUnbindIntent(Intent intent)
	{
		return false;
	}

	/**
	 * Static synchronized, so deletions run one at a time on the class lock. Children are removed
	 * depth-first before their parent, their results are ignored, and the return value is the
	 * result for the top path only.
	 */
	public synchronized static boolean deleteRecursively(Context context, File path)
	{
		boolean result = false;
		if(path.isDirectory())
		{
			for(File child : path.listFiles())
			{
				deleteRecursively(context, child);
			}
			result = deleteFile(context, path);
		}
		else
			result = deleteFile(context, path);
		return result;
	}


	/**
	 * Deletes in two stages. First MediaFileRemover runs under the database lock. If the file
	 * still exists, its media store row is found, its URI is opened for writing and closed, the
	 * row is removed with safeDelete, and File.delete runs last. result starts as true, so a file
	 * removed by the first stage reports success.
	 */
	private static boolean deleteFile(Context context, File f)
	{
		boolean result = true;

		// first try to delete the file from android ...
		{
			MediaFileRemover mm = new MediaFileRemover(context.getContentResolver(), f);
			try
			{
				synchronized (ISyncrApp.databaseLock)
				{
					mm.deleteFile(context);
				}

			}
			catch (Exception ex)
			{

			}
			finally
			{
				mm.release();
			}
		}

		// if still exists ...
		if(f.exists())
		{
			Long mediaId = findMediaId(context, f.getAbsolutePath());		 
			if(mediaId != -1)
			{
				Uri uri = Uri.withAppendedPath(FILES_URI, mediaId.toString());
				OutputStream os = null;
				try
				{
					synchronized (ISyncrApp.databaseLock)
					{
						os = context.getContentResolver().openOutputStream(uri);	
					}
					os.flush();
				}
				catch (FileNotFoundException ex)
				{

				}
				catch (IOException e)
				{

				}
				finally
				{
					try
					{
						if (os != null)
							os.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				synchronized (ISyncrApp.databaseLock)
				{
					com.valrezo.tools.Database.MediaStoreUpdater.safeDelete(context, uri, null);
				}
				result = f.delete();
			}
			else
				result = f.delete();
		}
		return result;
	}

	/**
	 * The path is escaped with sqlEscapeString before it goes into the where clause. When several
	 * rows match, the loop keeps the last id; with no match or a null cursor the result is -1.
	 */
	private static Long findMediaId(Context context, String resultFullPathA)
	{
		String[] projection = new String[]
		{ "_id" };
		String where = MediaStore.MediaColumns.DATA + " = " + DatabaseUtils.sqlEscapeString(resultFullPathA);

		Long finalId = -1L;
		Cursor c = null;
		synchronized (ISyncrApp.databaseLock)
		{
			c = com.valrezo.tools.Database.MediaStoreUpdater.safeQuery(context, FILES_URI, projection, where);
		}

		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
				{
					do
					{
						finalId = c.getLong(0);
					}
					while (c.moveToNext());
				}
			}
			finally
			{
				c.close();
			}
		}
		return finalId;
	}
}
