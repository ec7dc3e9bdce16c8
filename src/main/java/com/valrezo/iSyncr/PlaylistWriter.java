/*
 * Updates the stored playlist XML for one playlist and then mirrors it to a backup on storage.
 * writePlaylists resolves each song's id, looking up ids of zero in TrackDatabase, and picks the
 * backup location from the storage settings. writePlaylistFile then parses the local copy through
 * PlaylistSongsXmlWriter into a temp file. On success the temp file replaces the local copy, which
 * is copied to the backup. Exceptions are caught inside, so callers get no failure signal.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.util.Log;

import com.valrezo.shared.Track;
import com.valrezo.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class PlaylistWriter extends DefaultHandler {
	/**
	 * One name serves both the local copy in the app files directory and the backup copy.
	 */
	final static public String PLAYLIST_FILE_NAME = new String("pta.xml");

	public static void writePlaylists(Context c, String newPlaylistName, String oldPlaylistName, List selectedSongs)
	{	
		// if we fail anywhere during this process then return
		try
		{
			File backupDir = null;
			File oldBackupFile = null;
			
			// The database is held only while resolving ids and released in finally even if a
			// lookup throws.
			TrackDatabase.acquire();
			List<Long> selectedIds = new ArrayList<Long>();
			try
			{
				for (Track song : (List<Track>) selectedSongs)
				{
					long currentSongId = song.getPersistentID();
					// An id of 0 means the track has no persistent id, so it is looked up by
					// title, artist, album and path.
					if (currentSongId == 0)
						currentSongId = TrackDatabase.findSongId(c, song.getTrackTitle(), song.getArtist(), song.getAlbum(), song.getSongPath());
					Long currentSelectedId = Long.valueOf(currentSongId);
					selectedIds.add(currentSelectedId);
				}
			}
			finally
			{
				TrackDatabase.release();
			}
			// Pick the volume that holds the backup copy
			com.valrezo.tools.ScanResult sri = StorageConfig.getStorageInfo(c);
			int manualStorage = AppUtils.resolveInstallSelection(c);
			// Setting 1 prefers summary when ready and setting 2 prefers title when valid.
			// Otherwise title is used if valid, then summary if ready; with neither, both files
			// stay null.
			if ((manualStorage == 1) && (sri.ready))
			{
				File sdcardPath = new File(sri.summary);
				backupDir = syncDirIn(sdcardPath);
				oldBackupFile = playlistFileIn(sdcardPath);
			}
			else if ((manualStorage == 2) && sri.valid)
			{
				File sdcardPath = new File(sri.title);
				backupDir = syncDirIn(sdcardPath);
				oldBackupFile = playlistFileIn(sdcardPath);
			}
			else if (sri.valid)
			{
				File sdcardPath = new File(sri.title);
				backupDir = syncDirIn(sdcardPath);
				oldBackupFile = playlistFileIn(sdcardPath);
			}
			else if (sri.ready)
			{
				File externalPath = new File(sri.summary);
				backupDir = syncDirIn(externalPath);
				oldBackupFile = playlistFileIn(externalPath);
			}
			
			writePlaylistFile(c, backupDir, oldBackupFile, newPlaylistName, oldPlaylistName, selectedSongs, selectedIds);
        }
        catch (Exception e) { }
	}
	
	private static void writePlaylistFile(Context c, File backupDir, File oldBackupFile, String newPlaylistName, String oldPlaylistName, List<Track> selectedSongs, List<Long> selectedIds)
	{
		File localCacheFile = new File(c.getFilesDir() + "/" + PLAYLIST_FILE_NAME);
		// The temp name is the local path plus "tmp", for example ".../pta.xmltmp".
		String cacheFileLocation = new String(localCacheFile.toString() + "tmp");
		File tempCacheFile = new File(cacheFileLocation);
		try
		{
			if (tempCacheFile.exists())
				tempCacheFile.delete();
		} catch (Exception dfe) {  }
		
		// Drop the local copy when the backup copy is gone
		deleteStaleFile(c, localCacheFile,  oldBackupFile);
		if (!FileUtils.ensureXmlFile(c, localCacheFile, "playlists"))
			return;
		
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			if (tempCacheFile.exists())
				FileUtils.deleteFileOrDir(c, tempCacheFile);
			tempCacheFile.createNewFile();
			
			FileOutputStream out = null;
			PlaylistSongsXmlWriter podcastXmlWriter = null;
			
			try
			{
				out = FileUtils.openOutputStream(tempCacheFile);
				podcastXmlWriter = new PlaylistSongsXmlWriter(out, newPlaylistName, oldPlaylistName, selectedSongs, selectedIds);
				SAXParser sp = spf.newSAXParser();
				// The handler reads the local copy and writes the updated document into the temp
				// file through out.
				sp.parse(localCacheFile, podcastXmlWriter);	            
			}
			finally
			{
				// The stream is closed before the temp file is checked and renamed.
				if (out != null)
					out.close();
			}
			if (podcastXmlWriter.isSucceeded())
			{
				// The temp file is checked again before it replaces the local copy. Only after a
				// successful rename is the backup directory created and the file copied.
				if (FileUtils.ensureXmlFile(c, tempCacheFile, "playlists"))
				{
					if (tempCacheFile.renameTo(localCacheFile))
					{
						backupDir.mkdir();
						if (FileUtils.copyFile(c, localCacheFile.getAbsolutePath(), oldBackupFile.getAbsolutePath()))
						{
				            SyncStorage.requestCopy(c, oldBackupFile, 0);
						}
				    }
				}
			}
		}
		catch (Exception e)
		{
			Log.e("PlaylistWriter", "Failed to write playlist file", e);
		}
	}
	
	private static File playlistFileIn(File volumePath) {
		return new File(syncDirIn(volumePath) + "/" + PLAYLIST_FILE_NAME);
	}

	private static File syncDirIn(File volumePath) {
		return new File(volumePath + "/" + "syncr");
	}

	/**
	 * Context.deleteFile works on the app's files directory, which is where localCacheFile lives,
	 * so only the name is passed.
	 */
	private static void deleteStaleFile(Context c, File localCacheFile,  File oldBackupFile)
	{
		try
		{
			boolean oldBackupFileExists = oldBackupFile.exists();
			if (!oldBackupFileExists)
			{
				String localCacheFileName = localCacheFile.getName();
				c.deleteFile(localCacheFileName);
	        }
	    } catch (Exception e) { }
	}
}
