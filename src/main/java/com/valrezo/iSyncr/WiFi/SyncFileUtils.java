/*
 * Builds and creates the folder and file paths used on the device to sync tracks, playlists,
 * ratings and library XML files, and scans storage for media to send back. Every path starts from
 * a drive root that resolveDriveRoot picks from the ScanResult. The root from getTitle() is used
 * only when isValid() is true, and the root from getSummary() only when isReady() is true. The
 * get* path methods add a sync folder, a syncr folder or a per-track artist/album folder on top of
 * that root, creating directories with mkdirs as they go. Track paths go through
 * buildTrackDirectory, which may collapse the folder or shorten the track's file name to stay
 * within 255 characters; getTrackOnDiskStatus then compares that file with the host's size and
 * date. The scanning methods walk directory trees recursively and, for audio, look each file up in
 * MediaStore; static fields cache the app version, the last parsed version code and the temp-file
 * counter.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrezo.iSyncr.ISyncrApp;
import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.StorageConfig;
import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.iSyncr.AppUtils;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.FileNames;
import com.valrezo.tools.ProgressListener;
import com.valrezo.tools.ScanResult;
import com.valrezo.tools.StorageVolumeScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SyncFileUtils
{
    /**
     * Shared by every call of nextTempFilePath and changed only there, under the class lock. It
     * starts at 0 each time the class is loaded, so the same numbers come back after a process
     * restart.
     */
    private static int tmpCounter = 0;
    
    /**
     * Treats small values as seconds and very large values as microseconds. Negative input becomes
     * 0 first, and 0 stays 0.
     */
    public static long normalizeToMillis(long time) {
        time = Math.max(time, 0);
        // Anything below 2,000,000,000 is taken as seconds: 1,500,000,000 becomes
        // 1,500,000,000,000 ms. A value scaled here ends below 2,000,000,000,000, so the division
        // below can never also apply.
        if (time < (long) 2 * 1000 * 1000 * 1000) {
            time *= 1000;
        }
        // Anything above 2,000,000,000,000,000 is divided once: 5,000,000,000,000,000 becomes
        // 5,000,000,000,000. A value already in milliseconds passes both checks unchanged.
        if (time > (long) 2 * 1000 * 1000 * 1000 * 1000 * 1000) {
            time /= 1000;
        }
        return time;
    }
    
    /**
     * Resolving the full track path can shorten the track's file name (see buildTrackDirectory),
     * so this has the same side effect as getTrackFilePath.
     */
    public static void ensureTrackDirectory(Context app, HostTrack track, PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        String filePath = getTrackFilePath(app, track, drive, scanResult);
        ensureParentDirectory(filePath);
    }

    public static void ensureParentDirectory(String filePath)
    {
        // filePath must contain '/'. With none, lastIndexOf gives -1 and substring throws. For
        // example, "/a/b/c.mp3" gives "/a/b".
        String directoryPath = filePath.substring(0, filePath.lastIndexOf("/"));
        File folder = new File(directoryPath);
        if (!folder.exists())
        {
            folder.mkdirs();
        }
    }
    
    /**
     * Internal tries the getTitle() root first, and SDCard tries the getSummary() root first.
     * Default follows the SDCard order when AppUtils.isDefaultDriveSdCard is true and the Internal
     * order otherwise. Each drive falls back to the other root when its preferred one is
     * unavailable.
     */
    public static String resolveDriveRoot(Context app, PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        File baseDir = null;
        if (drive == PlaylistSyncDrive.Internal)
        {
            if (scanResult.isValid())
            {
                baseDir = new File(scanResult.getTitle());
            }
            else if (scanResult.isReady())
            {
                baseDir = new File(scanResult.getSummary());
            }
        }
        else if (drive == PlaylistSyncDrive.SDCard)
        {
            if (scanResult.isReady())
            {
                baseDir = new File(scanResult.getSummary());
            }
            else if (scanResult.isValid())
            {
                baseDir = new File(scanResult.getTitle());
            }
        }
        else if (drive == PlaylistSyncDrive.Default)
        {
            if (AppUtils.isDefaultDriveSdCard(app, scanResult))
            {
                if (scanResult.isReady())
                {
                    baseDir = new File(scanResult.getSummary());
                }
                else if (scanResult.isValid())
                {
                    baseDir = new File(scanResult.getTitle());
                }
            }
            else
            {
                if (scanResult.isValid())
                {
                    baseDir = new File(scanResult.getTitle());
                }
                else if (scanResult.isReady())
                {
                    baseDir = new File(scanResult.getSummary());
                }
            }
        }

        // No usable root was found. Only Internal is named as internal storage in the
        // driveNotAvailable message; SDCard and Default both use the lower-cased SD card string.
        if (baseDir == null)
        {
            String driveStr = drive == PlaylistSyncDrive.Internal ? app.getString(StringIds.internalStorage) : app.getString(StringIds.sdCard);
            throw new CustomException(String.format(app.getString(StringIds.driveNotAvailable), driveStr.toLowerCase()), 63, 9);
        }
        String baseDirStr = baseDir.getAbsolutePath();
        return baseDirStr;
    }
    
    /**
     * Returns the drive root plus the folder chosen by resolveSyncFolder, creating it on disk.
     * Throws CustomException when the drive has no root.
     */
    public static String getSyncDirectory(Context app, PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        String baseDirStr = resolveDriveRoot(app, drive, scanResult);
        return resolveSyncFolder(app, baseDirStr, drive, scanResult);
    }
    
    /**
     * Same root lookup as getSyncDirectory, but the folder comes from resolveStorageSubfolder.
     */
    public static String getSyncSubdirectory(Context app, PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        String baseDirStr = resolveDriveRoot(app, drive, scanResult);
        return resolveStorageSubfolder(app, baseDirStr, drive, scanResult);
    }
    
    /**
     * Returns <root>/syncr and creates that folder.
     */
    public static String getSyncrDirectory(Context app, PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        String baseDirStr = resolveDriveRoot(app, drive, scanResult);
        return createSyncrDirectory(baseDirStr);
    }
    
    /**
     * Gives <root>/syncr/Ratings.xml. Only the folder is created, not the file.
     */
    public static String getRatingsXmlPath(Context app, PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        String baseDirStr = getSyncrDirectory(app, drive, scanResult);
        return (baseDirStr + "/Ratings.xml");
    }
    
    /***************
     * Get Directory  Functions
     */
    public static String resolveSyncFolder(Context app, String dirPart, PlaylistSyncDrive drive, ScanResult scanResult)
    {
        // "syncr" stays only if the drive matches none of the branches below. Default is first
        // turned into SDCard or Internal using the same isDefaultDriveSdCard test as
        // resolveDriveRoot, so both agree on which drive Default means.
        String mainFolder = "syncr";
        if (drive.equals(PlaylistSyncDrive.Default))
        {
            if(AppUtils.isDefaultDriveSdCard(app, scanResult))
            {
                drive = PlaylistSyncDrive.SDCard;
            }
            else
            {
                drive = PlaylistSyncDrive.Internal;
            }
        }
        
        if (drive.equals(PlaylistSyncDrive.SDCard))
        {        
            // Check to see if SD is writable
            if (ExternalStorage.checkSdWritable(app,new ErrorLogger()))
            {
                mainFolder = "Music";
            }
            else
            {
                mainFolder = AppUtils.getSyncrFolderName3(app);
            }
        }
        else if (drive.equals(PlaylistSyncDrive.Internal))
        {
            mainFolder = AppUtils.getSyncrFolderName(app);
        }
        String finalDirectory = dirPart + "/" + mainFolder;
        File syncFolder = new File(finalDirectory);
        // mkdirs creates every missing parent and does nothing if the folder already exists. Its
        // result is ignored, so the path is returned even if creation failed.
        syncFolder.mkdirs();
        return (syncFolder.getAbsolutePath());
    }
    
    /**
     * Works like resolveSyncFolder, but the folder names come from the getLastSyncrFolderName2/3
     * helpers, Default is resolved inline, and there is no writability check.
     */
    public static String resolveStorageSubfolder(Context app, String dirPart, PlaylistSyncDrive drive, ScanResult scanResult)
    {
        String mainFolder;
        if (drive.equals(PlaylistSyncDrive.SDCard))
        {
            mainFolder = AppUtils.getLastSyncrFolderName3(app);
        }
        else if(drive.equals(PlaylistSyncDrive.Internal))
        {
            mainFolder = AppUtils.getLastSyncrFolderName2(app);
        }
        else
        {
                
            if (AppUtils.isDefaultDriveSdCard(app, scanResult))
            {
                mainFolder = AppUtils.getLastSyncrFolderName3(app);
            }
            else
            {
                mainFolder = AppUtils.getLastSyncrFolderName2(app);
            }
        }
        
        String finalDirectory = dirPart + "/" + mainFolder;
        File syncFolder = new File(finalDirectory);
        syncFolder.mkdirs();
        return (syncFolder.getAbsolutePath());
    }
    
    /**
     * Appends "/syncr" to any root and creates it. The ratings path, library XML and relative-path
     * lookups all call this, so calling them creates the folder as a side effect.
     */
    public static String createSyncrDirectory(String dirPart)
    {
        String xmlDir = dirPart + "/" + "syncr";
        File xml = new File(xmlDir);
        xml.mkdirs();
        return (xml.getAbsolutePath());
    }
    
    /**********
     * Temp Files
     */
    public static synchronized String nextTempFilePath(Context app, PlaylistSyncDrive drive, ScanResult scanResult)throws CustomException
    {
        // synchronized makes the read-and-increment of tmpCounter atomic across threads, so
        // concurrent callers get distinct names such as <sync dir>/tmp0.tmp and tmp1.tmp. The file
        // itself is not created here.
        String syncDir = getSyncDirectory(app, drive, scanResult);
        String tmp = syncDir + "/tmp" + (tmpCounter++) + ".tmp";
        return tmp;
    }
    
    public static void deleteTempFiles(Context app, ScanResult scanResult)
    {
        // Find temp files
        try
        {
            // Each drive has its own try block. An exception for one drive, such as
            // CustomException when its root is missing, is logged to Crashlytics and the other
            // drive is still cleaned. Only ".tmp" entries directly inside each sync folder are
            // deleted; subfolders are not searched.
            if (scanResult.isValid())
            {
                String syncDir = getSyncDirectory(app, PlaylistSyncDrive.Internal, scanResult);
                File[] tmpFiles = new File(syncDir).listFiles();
                for (File tmpF : tmpFiles)
                    if (tmpF.getAbsolutePath().endsWith(".tmp"))
                        tmpF.delete();
            }
        }
        catch (Exception e)
        {
            com.crashlytics.android.Crashlytics.logException(e);
        }
        try
        {
            if (scanResult.isReady())
            {
                String syncDir = getSyncDirectory(app, PlaylistSyncDrive.SDCard, scanResult);
                File[] tmpFiles = new File(syncDir).listFiles();
                for (File tmpF : tmpFiles)
                    if (tmpF.getAbsolutePath().endsWith(".tmp"))
                        tmpF.delete();
            }
        }
        catch (Exception e)
        {
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }
    
    /**********
     * Modified static file paths
     */
    public static List getAmazonMp3Folders(Context app, ScanResult scanResult)
    {
        // Returns a raw list of File objects, with the internal root's folder first and the SD
        // root's folder second.
        List folders = new ArrayList();
        
        // check the internal drive
        if (scanResult.isValid()) 
        {
            File folder = new File(scanResult.getTitle() + "/" + AppUtils.getAmazonFolderName(app));
            if (folder.exists()) 
            {
                // Swaps in the actual directory entry whose name differs only in letter case.
                folder = findCaseInsensitiveFile(folder);
                folders.add(folder);
            }
            else
            {
                // A missing folder is logged and skipped, so the list is empty when neither root
                // has it.
                ErrorLogger.log("Unknown AmazonMP3 folder = " + folder.getAbsolutePath());
            }
        }
        
        // check the sd card
        if (scanResult.isReady()) 
        {
            File folder = new File(scanResult.getSummary() + "/" + AppUtils.getAmazonFolderName(app));
            if (folder.exists()) 
            {
                folder = findCaseInsensitiveFile(folder);
                folders.add(folder);
            }
            else
            {
                ErrorLogger.log("Unknown AmazonMP3 folder = " + folder.getAbsolutePath());
            }
        }
        
        return folders;
    }
    
    
    /**
     * On some systems, the path of the folder is not exactly matching in capitalization. This finds the correct same name 
     */
    public static File findCaseInsensitiveFile(File p)
    {
       
        // Compares the full path of each sibling, lower-cased with Locale.US, against p. The first
        // match wins, and if none matches p is returned unchanged. p must have a parent whose
        // listing succeeds.
        File[] files = p.getParentFile().listFiles();
        for (File f: files)
        {
            if (f.getAbsolutePath().toLowerCase(Locale.US).equals(p.getAbsolutePath().toLowerCase(Locale.US)))
            {
                p = f;
                break;  
            }   
        }
        return p;
    }
    
    public static List getLibraryXmlFiles(Context app)
    {
        // Returns up to four Files in this order: iSyncr.xml on internal, then on SD, then
        // iSyncr4Mac.xml on internal, then on SD. File existence is not checked, but the syncr
        // folders are created.
        ScanResult scanResult = StorageConfig.loadScanResult(app);
        List xmlFiles = new ArrayList();
        if (scanResult.isValid())
            xmlFiles.add(new File(toIsyncrXmlPath(createSyncrDirectory(scanResult.getTitle()))));
        if (scanResult.isReady())
            xmlFiles.add(new File(toIsyncrXmlPath(createSyncrDirectory(scanResult.getSummary()))));
        
        if (scanResult.isValid())
            xmlFiles.add(new File(toMacXmlPath(createSyncrDirectory(scanResult.getTitle()))));
        if (scanResult.isReady())
            xmlFiles.add(new File(toMacXmlPath(createSyncrDirectory(scanResult.getSummary()))));
        return xmlFiles;
    }
    
    private static String toMacXmlPath(String xmlDir)
    {
        return(xmlDir + "/" + "iSyncr4Mac.xml");
    }

    private static String toIsyncrXmlPath(String xmlDir)
    {
        return(xmlDir + "/" + "iSyncr.xml");
    }
    
    public static List getDeltaRatingsFiles(Context app)
    {
        return getFilesAtRelativePath(app, "/DeltaRatings.xml");
    }
    
    public static List getPtaFiles(Context app)
    {
        return getFilesAtRelativePath(app, "/pta.xml");
    }
    
    public static List getBmfFiles(Context app)
    {
        return getFilesAtRelativePath(app, "/bmf.xml");
    }
    
    private static List getFilesAtRelativePath(Context app, String relativePath)
    {
        // relativePath is appended as is, so it must begin with "/": "/pta.xml" gives
        // <root>/syncr/pta.xml. There is one entry per available root, internal first, and the
        // files may not exist.
        ScanResult scanResult = StorageConfig.loadScanResult(app);
        List xmlFiles = new ArrayList();
        if (scanResult.isValid())
        {
            String path = createSyncrDirectory(scanResult.getTitle()) + relativePath;
            xmlFiles.add(new File(path));
        }
        if (scanResult.isReady())
        {
            String path = createSyncrDirectory(scanResult.getSummary()) + relativePath;
            xmlFiles.add(new File(path));
        }
        return xmlFiles;
    }
    
    /***************
     * Collects the MP3 and M4A tracks found in the Amazon MP3 folders
     */
    public static List collectMediaFilesToUpload(final Context app,ProgressListener notifDialog)
    {
        // notifDialog must be non-null, because its status is updated before each folder. Folders
        // that are missing or are not directories are logged but not scanned.
        List mp3FilesToUpload = new ArrayList();
        ScanResult scanResult = StorageConfig.loadScanResult(app);
        List<File> folders = getAmazonMp3Folders(app, scanResult);
        for (File stFile : folders)
        {
            ErrorLogger.log("Searching for MP3s and M4As to upload at " + stFile);
            notifDialog.updateStatus("Searching for MP3s and M4As to upload at " + stFile);
            if (stFile.exists() && stFile.isDirectory())
            {
                mp3FilesToUpload.addAll(scanMediaFiles(stFile, app));
            }
        }
        return mp3FilesToUpload;
    }
    
    /***************
     * scanMediaFile
     */
    public static List scanMediaFiles(File f, Context app)
    {
        // Collects HostTracks for .mp3 and .m4a files under f, matching the extension in any case
        // and recursing into subfolders except ".imagecache". A file is kept only when
        // findTrackByPath finds it in MediaStore; its host path and size are then filled in.
        List mp3Tracks = new ArrayList();
        
        if (f.exists() && f.isDirectory())
        {
            File[] children = f.listFiles();
            for (File child: children)
            {
                // if this is an mp3 or m4a file
                if (child.isFile() && (child.getAbsolutePath().toLowerCase().endsWith(".mp3") || 
                        child.getAbsolutePath().toLowerCase().endsWith(".m4a")))
                {
                    HostTrack t = findTrackByPath(app, child.getAbsolutePath());
                    if (t != null)
                    {
                        t.pathOnHost = child.getAbsolutePath();
                        t.sizeOnHost = child.length();
                        
                        // Splits the whole path on dots and keeps the last piece in its original
                        // case: "/m/Amazon MP3/Song.MP3" gives fileType "MP3". The extension
                        // filter above guarantees at least two pieces.
                        String[] name = child.toString().split("\\.");
                        if (name.length > 1)
                        {
                            t.fileType = name[name.length - 1];
                            mp3Tracks.add(t);
                        }
                    }
                    
                }
                // if it's a directory
                else if(child.isDirectory())
                {
                    if (child.getName().equals(".imagecache"))
                        continue;
                    List subFolderTracks = scanMediaFiles(child, app);
                    mp3Tracks.addAll(subFolderTracks);
                }
            }
        }
        
        
        return mp3Tracks;
    }
    
    public static List listImageItems(Context app)
    {
        // The search roots come from StorageVolumeScanner.getMediaPaths.
        List<String> paths = StorageVolumeScanner.getMediaPaths(app, StorageVolumeScanner.getVolumesWithLog(app, null), false);
        
        List<StringPair> images = new ArrayList<StringPair>();
        for (String p : paths)
        {
            File stFile = new File(p);
            List<String> filePaths = new ArrayList<String>();
            if (stFile.exists() && stFile.isDirectory())
            {
                // Four separate recursive walks run, so the list is grouped by extension: every
                // jpg first, then gif, jpeg and mpo. Which names match is decided by
                // ExtensionFilter.
                collectFilesByExtension(app, filePaths, stFile, "jpg");
                collectFilesByExtension(app, filePaths, stFile, "gif");
                collectFilesByExtension(app, filePaths, stFile, "jpeg");
                collectFilesByExtension(app, filePaths, stFile, "mpo");
            }
            
            for (String fp : filePaths)
            {
                StringPair sp = new StringPair();
                sp.second = fp; // full path
                // String.replace removes every occurrence of the root, not only the prefix: root
                // "/storage/sd" and file "/storage/sd/DCIM/a.jpg" give "/DCIM/a.jpg".
                sp.first = fp.replace(p, ""); // partial path
                images.add(sp);
            }
        }
        return images;
    }
    
    public static List listVideoItems(Context app)
    {
        // Same walk and path pairing as listImageItems, for 3gp, mp4 and m4v files.
        List<String> paths = StorageVolumeScanner.getMediaPaths(app, StorageVolumeScanner.getVolumesWithLog(app, null), false);
        
        List<StringPair> videos = new ArrayList<StringPair>();
        for (String p : paths)
        {
            File stFile = new File(p);
            List<String> filePaths = new ArrayList<String>();
            if (stFile.exists() && stFile.isDirectory())
            {
                collectFilesByExtension(app, filePaths, stFile, "3gp");
                collectFilesByExtension(app, filePaths, stFile, "mp4");
                collectFilesByExtension(app, filePaths, stFile, "m4v");
            }
            
            for (String fp : filePaths)
            {
                StringPair sp = new StringPair();
                sp.second = fp; // full path
                sp.first = fp.replace(p, ""); // partial path
                videos.add(sp);
            }
        }
        return videos;
    }
    
    public static void collectFilesByExtension(Context app, List files, File parent, String ext)
    {
        // A directory whose full path contains "thumbnail" (case-sensitive) is skipped along with
        // everything under it. Otherwise, matching files in parent are added as absolute paths
        // before each subdirectory is searched.
        if (!parent.toString().contains("thumbnail"))
        {
            File[] allFiles = parent.listFiles(new ExtensionFilter(ext));
            for (File f : allFiles)
                files.add(f.getAbsolutePath());

            for (File f : parent.listFiles())
            {
                if (f.isDirectory())
                {
                    collectFilesByExtension(app, files, f, ext);
                }
            }
        }
    }
    
    // Look the file up in the external and internal media providers
    public static HostTrack findTrackByPath(Context app, String path)
    {
        // Queries the external provider, then the internal one. The loop does not stop at the
        // first hit, so an internal match replaces an external one. Returns null when neither
        // matches; only the first row of each query is read.
        HostTrack ht = null;
        Uri[] locations = new Uri[] {
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI
            };
        String[] projection = new String[] {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DATA
               };

        for (Uri u : locations)
        {
            Cursor cur;
            // Only the query runs under ISyncrApp.databaseLock; reading the cursor happens outside
            // the lock.
            synchronized (ISyncrApp.databaseLock)
            {
               // DATA LIKE ? takes the path as its argument. SQLite LIKE matches ASCII letters
               // case-insensitively and treats '%' and '_' in the path as wildcards.
               cur = app.getContentResolver().query(u, projection, 
                        String.format("%s LIKE ?", MediaStore.Audio.Media.DATA), 
                        new String[] { path }, null);
            }
            if (cur != null)
            {
                try
                {
                    if (cur.moveToFirst())
                    {
                        HostTrack found = new HostTrack();
                        // For title, artist and album, a null value or MediaStore's "<unknown>" is
                        // replaced by "Unknown".
                        found.title = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        if (found.title == null || "<unknown>".equals(found.title))
                            found.title = "Unknown";

                        found.artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        if (found.artist == null || "<unknown>".equals(found.artist))
                            found.artist = "Unknown";

                        found.album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        if (found.album == null || "<unknown>".equals(found.album))
                            found.album = "Unknown";

                        // MediaStore's TRACK value carries the disc number in the thousands, so %
                        // 1000 keeps the track number within the disc: 2005 becomes 5.
                        found.trackNumber = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.TRACK))%1000;
                        ht = found;
                    }
                }
                catch (Exception e)
                {
                    // An error while reading the row is logged, the cursor is still closed in
                    // finally, and the next provider is tried.
                    com.crashlytics.android.Crashlytics.logException(e);
                }
                finally
                {
                    cur.close();
                }
            }
        }
        return ht;
    }
    
    /******
     * File Path Functions
     */
    public static String getTrackFilePath(Context app, HostTrack track,
            PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        String syncTo = getSyncDirectory(app, drive, scanResult);
        String filePath = String.format("%s%s", syncTo, buildTrackRelativePath(syncTo, track));
        return filePath;
    }
    
    
    public static boolean trackFileExists(Context app, HostTrack track,
            PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        String filePath = getAlbumArtPath(app, track, drive, scanResult);
        return (new File(filePath).exists());
    }
    
    public static String getAlbumArtPath(Context app, HostTrack track,
            PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        String baseFolder = getSyncDirectory(app, drive, scanResult);
        // Builds <sync dir><track dir>/AlbumArt.jpg, using the same folder rules as the track
        // file, so the art lands beside it.
        return String.format("%s%s/%s", baseFolder, buildTrackDirectory(baseFolder, track), "AlbumArt.jpg");
    }
    
    public static String getTrackDirectoryPath(String driveBaseFolder, HostTrack track)
    {
        // Returns the path relative to driveBaseFolder including the file name, such as
        // "/Artist/Album/01 Song.mp3". driveBaseFolder is used only for its length.
        String filePath = buildTrackRelativePath(driveBaseFolder, track);
        return filePath;
    }
    
    public static String getPlaylistFilePath(Context app, String playlistName,
            PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        String syncTo =  getSyncDirectory(app, drive, scanResult);
        // The playlist name passes through FileNames.toFileName and gets ".m3u". The file sits at
        // the top of the sync folder, not in an artist folder.
        String filePath = syncTo + "/" + FileNames.toFileName(playlistName) + ".m3u";
        return filePath;
    }
    
    /*****
     * Internal Functions
     */
    private static String buildTrackDirectory(String syncTo, HostTrack track)
    {
        // Produces "/albumArtist/album" when the album artist is set, or "/artist/album" from
        // buildArtistAlbumPath otherwise. It then shortens the result so that sync dir + folder +
        // file name stays within 255 characters.
        int syncLen = syncTo.length() ;
        
        boolean hasArtist = false;
        if (track.albumArtist == null || track.albumArtist.equals(""))
        {
            hasArtist = false;
        }
        else
        {
            hasArtist = true;
        }
        
        String origName = track.getFileName();
                
        String artist = FileNames.fileNameOrEmpty(track.albumArtist);
        String album = FileNames.fileNameOrEmpty(track.album);
        String name = FileNames.fileNameOrEmpty(track.artist);
        
        // Empty values become "Unknown"; this affects only the album-artist branch and the
        // shortened fallbacks.
        if (artist.length() == 0)
            artist = "Unknown";
        if (album.length() == 0)
            album = "Unknown";
        if (name.length() == 0)
            name = "Unknown";
        
        String directoryPath = "";
        
        if (hasArtist)
        {
            directoryPath = String.format("/%s/%s", artist, album);
        }
        else
        {
            directoryPath = buildArtistAlbumPath(track);
        }
        
        // Shorten the path when it would exceed 255 characters
        if (syncLen + 1 + directoryPath.length() + origName.length() > 255)
        {
            if (hasArtist)
            {
                directoryPath = "/" + artist;
            }
            else
            {
                directoryPath = "/" + name;
            }
            
            if (syncLen + 1 + directoryPath.length() + origName.length() > 255)
            {
                directoryPath = "/";
                if (syncLen + directoryPath.length() + origName.length() > 255)
                {
                    // Keeps the last 255 - syncLen - 1 characters, so the extension survives. With
                    // syncLen 100 and a 200-char name, the first 46 characters are dropped,
                    // leaving 154 (100+1+154=255). setFileName stores the shorter name on the
                    // track, so later getFileName calls return it.
                    origName = origName.substring(syncLen + directoryPath.length() + origName.length() - 255, origName.length());
                    track.setFileName(origName);
                }
            }
        }
        return directoryPath;
    }
    
    /**
     * Joins artist and album, each passed through fileNameOrEmpty. Empty values are not replaced
     * with "Unknown" here.
     */
    private static String buildArtistAlbumPath(HostTrack track)
    {
        String album = FileNames.fileNameOrEmpty(track.album);
        String name = FileNames.fileNameOrEmpty(track.artist);
        
        StringBuilder sb = new StringBuilder();
        sb.append('/')
            .append(name).append('/')
            .append(album);
        return sb.toString();
    }
    
    
    private static String buildTrackRelativePath(String dirSyncPrefix, HostTrack track)
    {   
        // String.format's arguments are evaluated left to right, so buildTrackDirectory runs
        // before track.getFileName(). Any shortened name it sets is the one appended.
        return String.format("%s/%s", buildTrackDirectory(dirSyncPrefix, track), track.getFileName());
    }
    
    

    public static DiskStatus getTrackOnDiskStatus(Context app, HostTrack ht, PlaylistSyncDrive drive, ScanResult scanResult) throws CustomException
    {
        // A sizeOnHost of 0 gives No without touching the disk. A missing file gives No, a length
        // mismatch gives DifferentSize with the on-disk length, and a matching length gives Old or
        // Yes.
        DiskStatus status = null;
        if (ht.sizeOnHost == 0) 
        {
            status = new DiskStatus(TrackOnDisk.No, 0L);
        }
        else 
        {
            boolean doesExist = false;
            boolean sizeProper = false;
            
            String filePath = getTrackFilePath(app, ht, drive, scanResult);
            
            File f = new File(filePath);
            if (!f.exists())
            {
                status = new DiskStatus(TrackOnDisk.No, 0L);
            }
            else
            {
                doesExist = true;
                if (f.length() == ht.sizeOnHost) 
                {
                    sizeProper = true;
                }
                else
                {
                    status = new DiskStatus(TrackOnDisk.DifferentSize, f.length());
                }
            }
            
            if (doesExist && sizeProper)
            {
                long lastModified = f.lastModified();
                // 25 hours (90,000,000 ms) of grace, comparing host dateModified with
                // File.lastModified in milliseconds. For example, with disk time
                // 1,000,000,000,000, host time 1,000,090,000,001 gives Old and 1,000,090,000,000
                // gives Yes.
                if (ht.dateModified > lastModified + (25 * 60 * 60 * 1000))
                {
                    status = new DiskStatus(TrackOnDisk.Old, f.length());
                }
                else
                {
                    status = new DiskStatus(TrackOnDisk.Yes, f.length());
                }
            }
        }
        return status;
    }
    
    /**********
     * buildKey
     */
    // central location for building key
    public static String buildTrackKey(HostTrack ht)
    {
        return buildKey(ht.title, ht.artist, ht.album, ht.getFileName());
    }
    
    /**
     * Lower-cases (default locale) and trims title, artist and album, joins them with "?", and
     * appends the file name unchanged. For example, (" Song ","ART","Album","01.mp3") gives
     * "song?art?album?01.mp3". A null in the first three arguments throws NullPointerException.
     */
    public static String buildKey(String name, String artist, String album, String fileName)
    {
        StringBuilder key = new StringBuilder();
        key.append(name.toLowerCase().trim());
        key.append("?");
        key.append(artist.toLowerCase().trim());
        key.append("?");
        key.append(album.toLowerCase().trim());
        key.append("?");
        key.append(fileName);
        return key.toString();
    }
    
    /***
     * Parsing Functions
     */
    private static String appVersion = "";
    /**
     * An empty appVersion means the version has not been computed yet. It stays empty after
     * NameNotFoundException, so the next call retries. Only the last dot segment loses its
     * non-digits: "4.2.1b" gives "4.2.1" and "5.0-beta2" gives "5.02".
     */
    public static String getAppVersion(Context context)
    {
        if (appVersion.equals(""))
        {
            try
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String[] sversion = pInfo.versionName.split("\\.");
                String version = "";
    
                for (int i = 0; i < sversion.length; i++)
                {
                    String minorVersion = sversion[i];
                    if (i == sversion.length - 1)
                    {
                        String sv = "";
                        for (int j = 0; j < minorVersion.length(); j++)
                        {
                            char t = minorVersion.charAt(j);
                            if (Character.isDigit(t))
                                sv = sv + t;
                        }
                        minorVersion = sv;
                    }
                    if (i == 0)
                        version = minorVersion;
                    else
                        version = version + "." + minorVersion;
                }
                appVersion = version;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // do nothing
            }
        }
        return appVersion;
    }
    
    
    /**************
     * Error Handling Functions
     */
    public static void checkInterrupted(Context context) throws CustomException 
    {
        // yield gives other threads a turn before the check. isInterrupted does not clear the
        // flag, so every later call also throws the cancel exception.
        Thread.yield();
        if (Thread.currentThread().isInterrupted()) 
        {
            throw new CustomException(context.getString(StringIds.operationCanceled), 10, 4);
        }
    }

    static ExtensionFilter syncSession = null;
    
    /**
     * String.matches requires the whole string to fit the pattern. "3:07" gives 3 and "12:5" gives
     * 12, while "1:60" and null give -1.
     */
    public static int parseMinutes(String sTime)
    {
        int minutes = -1;
        if (sTime != null && sTime.matches("[0-2]*[0-9]:[0-5]*[0-9]"))
        {
            String[] parts = sTime.split(":");
            minutes = Integer.valueOf(parts[0]);
        }
        return minutes;
    }
    
    /**
     * Uses the same pattern as parseMinutes but returns the part after the colon: "3:07" gives 7,
     * and input that does not match gives -1.
     */
    public static int parseSeconds(String sTime)
    {
        int seconds = -1;
        if (sTime != null && sTime.matches("[0-2]*[0-9]:[0-5]*[0-9]"))
        {
            String[] parts = sTime.split(":");
            seconds = Integer.valueOf(parts[1]);
        }
        return seconds;
    }
    
    private static String cachedVersion = "";
    private static int cachedVersionCode = 0;
    public static int parseVersionCode(String ver)
    {
        int v = 0;
        if (ver.equals(cachedVersion))
        {
            v = cachedVersionCode;
        }
        else
        {
            try
            {
                String[] sversion = ver.split("\\.");
                if (sversion.length == 3)
                {
                    for (int i = 0; i < sversion.length; i++)
                    {
                        String minorVersion = sversion[i];
                        v = (Integer.parseInt(minorVersion) + (100 * v));
                    }
                }
                if (sversion.length == 4)
                {
                    for (int i = 0; i < sversion.length - 1; i++)
                    {
                        String minorVersion = sversion[i];
                        v = (Integer.parseInt(minorVersion) + (100 * v));
                    }
                }
            }
            catch (NumberFormatException nfe)
            {
                return 0;
            }
            cachedVersion = ver;
            cachedVersionCode = v;
        }
        return v;
    }
    
}
