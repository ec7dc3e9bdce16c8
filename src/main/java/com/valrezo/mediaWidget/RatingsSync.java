/*
 * Keeps track ratings in XML files on the device's storage volumes. saveRating resolves a track id
 * when needed, picks a volume root from the install setting and the stored scan result, and hands
 * the work to writeRatings. writeRatings rewrites a private working copy through a SAX pass into a
 * temp file, then copies the result to the volume's delta file. loadRatings parses each volume's
 * ratings file into one shared map, and clearRatings passes ratings files to SyncStorage according
 * to the media name it is given. sendRating and saveRating drop any exception, so their callers
 * learn nothing of failures.
 */
package com.valrezo.mediaWidget;

import android.content.Context;

import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.iSyncr.ISyncrApp;
import com.valrezo.iSyncr.StorageConfig;
import com.valrezo.iSyncr.SyncService;
import com.valrezo.iSyncr.AppUtils;
import com.valrezo.iSyncr.SyncStorage;
import com.valrezo.iSyncr.TrackDatabase;
import com.valrezo.tools.FileNames;
import com.valrezo.tools.FileUtils;
import com.valrezo.tools.ScanResult;
import com.valrezo.tools.StorageVolumeScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RatingsSync extends DefaultHandler
{
	/**
	 * This is the name of the working copy in the app's private files directory, which
	 * writeRatings builds as getFilesDir() + "/" + this name.
	 */
	public final static String RATINGS_FILE_NAME = new String("DRatings.xml");

	/**
	 * Forwards the rating to SyncService.sendRatingUpdate. Any exception is caught and dropped, so
	 * the caller gets no result either way.
	 */
	public static void sendRating(Context context, long trackRating, String trackTitle, String artistName, String releaseName, String filename, long id)
	{
		try
		{
			SyncService.sendRatingUpdate(context, trackTitle, artistName, releaseName, trackRating, filename, id);
		}
		catch (Exception e)
		{

		}
	}

	public static void saveRating(Context context, long trackRating, String trackTitle, String artistName, String releaseName, String volume, long id)
	{
		try
		{
			// An id of 0 means the track is unknown, so it is looked up from its title, artist,
			// release and volume. The finally block releases TrackDatabase even if the lookup
			// throws.
			if (id == 0)
			{
				// We don't know who to save this rating to, lookup the track in the local database
				TrackDatabase.acquire();
				try
				{
					id = TrackDatabase.findSongId(context, trackTitle, artistName, releaseName, volume);
				}
				finally
				{
					TrackDatabase.release();
				}
			}
			// Escaping happens after the lookup, so the database is searched with the raw strings
			// and only the writer receives the escaped ones.
			trackTitle = FileNames.escapeFileName(trackTitle);
			artistName = FileNames.escapeFileName(artistName);
			releaseName = FileNames.escapeFileName(releaseName);

			File ratingsFile = null;
			File deltaRatingsFile = null;
			// Root choice: setting 1 uses scanResult.summary when ready, and setting 2 uses
			// scanResult.title when valid. Otherwise title is tried first, then summary. For
			// example, setting 1 with ready false and valid true falls through to title. If
			// neither flag is set, both files stay null and go on to writeRatings as null.
			int installLocation = AppUtils.resolveInstallSelection(context);
			ScanResult scanResult = StorageConfig.getScanResult(context);

			if (installLocation == 1 && scanResult.ready)
			{
				File installedLocationRoot = new File(scanResult.summary);
				File installedLocation = syncDir(installedLocationRoot);
				deltaRatingsFile = deltaRatingsFile(installedLocationRoot);
				// This holds the syncr directory, not a file. writeRatings uses it as ratingsDir
				// to create the directory before copying the delta file.
				ratingsFile = installedLocation;
			}
			else if (installLocation == 2 && scanResult.valid)
			{
				File installedLocationRoot = new File(scanResult.title);
				File installedLocation = syncDir(installedLocationRoot);
				deltaRatingsFile = deltaRatingsFile(installedLocationRoot);
				ratingsFile = installedLocation;
			}
			else
			{
				if (scanResult.valid)
				{
					File installedLocationRoot = new File(scanResult.title);
					File installedLocation = syncDir(installedLocationRoot);
					deltaRatingsFile = deltaRatingsFile(installedLocationRoot);
					ratingsFile = installedLocation;
				}
				else if (scanResult.ready)
				{
					File installedLocationRoot = new File(scanResult.summary);
					File installedLocation = syncDir(installedLocationRoot);
					deltaRatingsFile = deltaRatingsFile(installedLocationRoot);
					ratingsFile = installedLocation;
				}
			}

			writeRatings(context, ratingsFile, deltaRatingsFile, trackRating, trackTitle, artistName, releaseName, id);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Gathers volume paths and parses each volume's syncr/Ratings.xml into one map. A file that
	 * fails to parse is skipped, and the remaining volumes are still read.
	 */
	public static Map loadRatings(Context context)
	{
		Map map = new HashMap();

		ScanResult scanResult = StorageConfig.getScanResult(context);
		ArrayList<String> paths = new ArrayList<String>();
		if (scanResult.paths != null && scanResult.paths.length > 0)
		{
			for (String p: scanResult.paths)
				paths.add(p);
		}

		// Freshly scanned volumes are added only once the app is initialized. They come after the
		// stored paths, and an exact string match keeps a path from being listed twice.
		if (ISyncrApp.initialized)
		{
			scanResult = StorageVolumeScanner.getVolumesWithLog(context, new ErrorLogger());
			for (String p: scanResult.paths)
				if (!paths.contains(p))
					paths.add(p);
		}
		for (String volume: paths)
		{
			ErrorLogger.log("rating search = " + volume);
			File ratings = ratingsFile(new File(volume));
			if (ratings.exists())
			{
				try
				{
					parseRatings(context, ratings, map);
				}
				catch (Exception e)
				{

				}
			}
		}

		return map;
	}

	/**
	 * The special value "$$$" forces handling on every volume and is stored as the last media
	 * name. Any other value forces it only when it equals the stored name; a new name is stored
	 * and then matched per volume.
	 */
	public static void clearRatings(Context context, String ratingsMedia)
	{
		boolean forceDelete = false;
		if (ratingsMedia.equals("$$$"))
		{
			forceDelete = true;
			AppUtils.setLsp(context, "$$$");
		}
		else
		{
			String previousMedia = AppUtils.getLsp(context);
			if (previousMedia.equals(ratingsMedia))
			{
				forceDelete = true;
			}
			else
			{
				AppUtils.setLsp(context, ratingsMedia);
			}
		}
		ratingsMedia = ratingsMedia.replace("file://", "").toLowerCase(Locale.US);

		boolean deleteAll = forceDelete;

		ScanResult scanResult = StorageConfig.getScanResult(context);
		ArrayList<String> paths = new ArrayList<String>();
		if (scanResult.paths != null && scanResult.paths.length > 0)
		{
			for (String p: scanResult.paths)
				paths.add(p);
		}

		if (ISyncrApp.initialized)
		{
			scanResult = StorageVolumeScanner.getVolumesWithLog(context, new ErrorLogger());
			for (String p: scanResult.paths)
				if (!paths.contains(p))
					paths.add(p);
		}
		for (String volume: paths)
		{
			File ratings = ratingsFile(new File(volume));
			boolean fileExists = ratings.exists();

			// A media name containing "emmc" selects every volume that has a ratings file,
			// whatever its path.
			if (fileExists && (deleteAll || ratingsMedia.contains("emmc")))
			{
				ErrorLogger.log("Deleting " + ratings);
				SyncStorage.writeToStorage(context, ratings);
			}
			else if (fileExists && (deleteAll || volume.toLowerCase(Locale.US).contains(ratingsMedia)))
			{
				ErrorLogger.log("Deleting " + ratings);
				SyncStorage.writeToStorage(context, ratings);
			}
			else
			{
				ErrorLogger.log("not deleting " + ratings);
			}
		}
	}

	/**
	 * Streams the file through a SAX parser into TrackXmlHandler, which fills the map. Parse and
	 * I/O errors propagate to loadRatings, which skips that file.
	 */
	private static void parseRatings(Context context, File file, Map map) throws IOException, ParserConfigurationException, SAXException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Ratings files live on shared storage, so external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		TrackXmlHandler trackHandler = new TrackXmlHandler(map);
		parser.parse(file, trackHandler);
	}

	/**
	 * Paths are derived like this: with a files directory of /data/app/files, the working copy is
	 * /data/app/files/DRatings.xml and the temp file is /data/app/files/DRatings.xmltmp. A temp
	 * file left by an earlier failed run is removed first.
	 */
	private static void writeRatings(Context context, File ratingsDir, File deltaRatingsFile, long trackRating, String trackTitle, String artistName, String releaseName, Long id)
	{
		File playlistStorage = new File(context.getFilesDir() + "/" + RATINGS_FILE_NAME);
		String tempPlaylistStorage = new String(playlistStorage.toString() + "tmp");
		File tempStorage = new File(tempPlaylistStorage);

		try
		{
			if (tempStorage.exists())
				tempStorage.delete();
		}
		catch (Exception e)
		{

		}

		// If no delta file exists on the volume, the working copy is deleted so it is rebuilt from
		// an empty "library" document instead of carrying old entries.
		deleteStaleFile(context, playlistStorage, deltaRatingsFile);
		if (!FileUtils.ensureXmlFile(context, playlistStorage, "library"))
			return;

		try
		{
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			FileOutputStream output = null;
			RatingsXmlWriter saxWriter = null;

			// RatingsXmlWriter receives the parse events of the working copy, along with this
			// track's fields and rating, and writes its output to the temp file.
			try
			{
				if (tempStorage.exists())
					FileUtils.deleteFileOrDir(context, tempStorage);
				tempStorage.createNewFile();
				output = FileUtils.openOutputStream(tempStorage);
				saxWriter = new RatingsXmlWriter(output, trackTitle, artistName, releaseName, trackRating, id);
				SAXParser saxParser = saxParserFactory.newSAXParser();
				saxParser.parse(playlistStorage, saxWriter);
			}
			finally
			{
				// The stream is closed before the success check and the rename, so the temp file
				// is complete when it replaces the working copy.
				if (output != null)
					output.close();
			}
			if (!saxWriter.isSuccess())
				return;

			if (!FileUtils.ensureXmlFile(context, tempStorage, "library"))
				return;

			// The working copy is replaced only after the writer reports success and the temp file
			// passes ensureXmlFile. If the rename fails, the old copy stays in place and the temp
			// file is cleared on the next call.
			if (tempStorage.renameTo(playlistStorage))
			{
				// The directory may already exist; the mkdir result is not checked, and copyFile
				// decides whether the copy is requested.
				ratingsDir.mkdir();
				if (FileUtils.copyFile(context, playlistStorage.getAbsolutePath(), deltaRatingsFile.getAbsolutePath()))
					SyncStorage.requestCopy(context, deltaRatingsFile, 0);
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * For a root of /mnt/sdcard this gives /mnt/sdcard/syncr/Ratings.xml, the file that
	 * loadRatings and clearRatings read. saveRating writes only the delta file.
	 */
	private static File ratingsFile(File locationRoot)
	{
		return new File(syncDir(locationRoot) + "/Ratings.xml");
	}

	/**
	 * For a root of /mnt/sdcard this gives /mnt/sdcard/syncr/DeltaRatings.xml.
	 */
	private static File deltaRatingsFile(File locationRoot)
	{
		return new File(syncDir(locationRoot) + "/DeltaRatings.xml");
	}

	private static File syncDir(File locationRoot)
	{
		return new File(locationRoot + "/syncr");
	}

	/**
	 * context.deleteFile takes only a bare name, so localName must live in the app's files
	 * directory, as the working copy does. Any exception is dropped.
	 */
	private static void deleteStaleFile(Context context, File localName, File deltaLocation)
	{
		try
		{
			if (!deltaLocation.exists())
				context.deleteFile(localName.getName());
		}
		catch (Exception e)
		{

		}
	}
}
