/*
 * Records a track's position in a bookmark file kept in app storage and copies it to a syncr
 * folder on the chosen storage. exportTrack finds the track's id and the target folder;
 * updatePlaylistFile then rewrites the local file by SAX-parsing it through a BookmarkWriter into
 * a temporary file, renames that over the local file, copies the result out and requests a sync
 * copy. Errors are logged to Crashlytics rather than thrown.
 */
package com.valrezo.iSyncr;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.valrezo.shared.Track;
import com.valrezo.tools.FileUtils;
import com.valrezo.tools.ScanResult;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class PlaylistExporter extends DefaultHandler
{
	public static final String FILE_NAME = new String("bmf.xml");

	// -------------------------------------------------------------------------
	// exportTrack
	//
	// Purpose: Writes the track's position into the bookmark file and copies
	//          it to the syncr folder of the chosen storage.
	//
	// -------------------------------------------------------------------------
	public static void exportTrack(Context ctx, Track track, Long pos)
	{
		try
		{
			long physicalID = track.getPersistentID();
			// An id of 0 means none is stored, so the id is looked up by title, artist, album and
			// path; release sits in finally so the database is released even when the lookup
			// throws.
			if (physicalID == 0L)
			{
				TrackDatabase.acquire();
				try
				{
					physicalID = TrackDatabase.findSongId(ctx, track.getTrackTitle(), track.getArtist(), track.getAlbum(), track.getSongPath());
				}
				finally
				{
					TrackDatabase.release();
				}
			}

			ScanResult storageScan = StorageConfig.getStorageScan(ctx);

			File dir = null;
			File xmlFile = null;

			// Selection 1 uses the summary root when the scan is ready, 2 the title root when it
			// is valid; any other case prefers a valid title root, then a ready summary root. If
			// none applies, dir and xmlFile stay null.
			int iUSBOrWiFi = AppUtils.resolveInstallSelection(ctx);

			if (iUSBOrWiFi == 1 && storageScan.ready)
			{
				dir = getSyncrDir(new File(storageScan.summary));
				xmlFile = getXmlFile(new File(storageScan.summary));
			}
			else if (iUSBOrWiFi == 2 && storageScan.valid)
			{
				dir = getSyncrDir(new File(storageScan.title));
				xmlFile = getXmlFile(new File(storageScan.title));
			}
			else if (storageScan.valid)
			{
				dir = getSyncrDir(new File(storageScan.title));
				xmlFile = getXmlFile(new File(storageScan.title));
			}
			else if (storageScan.ready)
			{
				dir = getSyncrDir(new File(storageScan.summary));
				xmlFile = getXmlFile(new File(storageScan.summary));
			}

			// dir and xmlFile may be null here; the copy to storage is then skipped and only the
			// local file is updated.
			updatePlaylistFile(ctx, dir, xmlFile, track, physicalID, pos);
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
		}
	}

	private static void updatePlaylistFile(Context ctx, File dir, File xmlFile, Track track, Long physicalID, Long pos)
	{
		// The temporary file sits beside the local one with "tmp" appended, e.g. bmf.xml becomes
		// bmf.xmltmp.
		File myBMFFile = new File(ctx.getFilesDir() + "/" + FILE_NAME);
		String bkFileString = new String(myBMFFile.toString() + "tmp");
		File bkFile = new File(bkFileString);
		try
		{
			if (bkFile.exists())
			{
				bkFile.delete();
			}
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}

		// Runs before ensureXmlFile, so that check sees the local file already dropped when the
		// storage copy is missing.
		deleteStaleFile(ctx, myBMFFile, xmlFile);

		if (FileUtils.ensureXmlFile(ctx, myBMFFile, "playlists"))
		{
			boolean success = false;
			try
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				if (bkFile.exists())
				{
					FileUtils.deleteFileOrDir(ctx, bkFile);
				}
				bkFile.createNewFile();
				FileOutputStream bmf = null;
				BookmarkWriter bw = null;
				try
				{
					bmf = FileUtils.openOutputStream(bkFile);
					bw = new BookmarkWriter(bmf, track, physicalID, pos);

					// BookmarkWriter receives the parse events of the local file and writes to the
					// temporary file's stream, which is closed in finally before the result is
					// checked or renamed.
					factory.newSAXParser().parse(myBMFFile, bw);
				}
				finally
				{
					if (bmf != null)
						bmf.close();
				}

				// The temporary file replaces the local one only when the writer reports success
				// and the file passes ensureXmlFile; otherwise the old local file is left as it
				// was.
				if (bw != null && bw.isSuccessful() && FileUtils.ensureXmlFile(ctx, bkFile, "playlists"))
				{
					success = true;
				}
				else
				{
					success = false;
				}
				if (success)
				{
					success = bkFile.renameTo(myBMFFile);
				}
				if (success && dir != null && xmlFile != null)
				{
					// mkdir creates only the syncr folder itself, so its root must already exist.
					dir.mkdir();
					String orig = myBMFFile.getAbsolutePath();
					String targ = xmlFile.getAbsolutePath();

					if (FileUtils.copyFile(ctx, orig, targ))
					{
						// Requested only after the copy succeeds.
						SyncStorage.requestCopy(ctx, xmlFile, 0);
					}

				}
			}
			catch (Exception e)
			{
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * For a root R this gives R/syncr/bmf.xml, the same name as FILE_NAME.
	 */
	private static File getXmlFile(File syncr)
	{
		return new File(getSyncrDir(syncr) + "/bmf.xml");
	}

	private static File getSyncrDir(File syncr)
	{
		return new File(syncr + "/syncr");
	}

	// the local copy is dropped when the storage copy no longer exists
	private static void deleteStaleFile(Context ctx, File myBMFFile, File xmlFile)
	{
		try
		{
			if (!xmlFile.exists())
			{
				ctx.deleteFile(myBMFFile.getName());
			}
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
		}
	}

}
