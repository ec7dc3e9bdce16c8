/*
 * Runs one Wi-Fi sync pass with the host through a WifiSyncClient. sync() first sends device data
 * (Amazon MP3s, photos, videos, play counts, ratings, bookmarks, playlists). It then refreshes the
 * selected playlists' track lists, moves files between sync folders and drives, prunes abandoned
 * files, and downloads missing tracks on a pool of workers. Every step reads the shared
 * scanResult, the playlist-to-drive map and trackLister. logMessage writes through the
 * progressListener that sync() creates, so sync() must be the entry point. checkForInterrupt runs
 * between steps and turns a user cancel into RestartSyncException and a thread interrupt into
 * CustomException.
 */
package com.valrezo.iSyncr.WiFi;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.MediaStore;

import com.valrezo.iSyncr.ISyncrApp;
import com.valrezo.iSyncr.LicenseChecker;
import com.valrezo.iSyncr.ResourceIdsIo;
import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.iSyncr.AppUtils;
import com.valrezo.iSyncr.StorageConfig;
import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.SyncStorage;
import com.valrezo.iSyncr.WiFi.callbacks.PlaylistListener;
import com.valrezo.tools.CaseInsensitiveHashMap;
import com.valrezo.tools.Database.MediaStoreUpdater;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.FileNames;
import com.valrezo.tools.FileUtils;
import com.valrezo.tools.ProgressListener;
import com.valrezo.tools.ScanResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

@SuppressLint("NewApi")
class SyncOperation {
    /**
     * Built in the constructor around this operation and the host client. fetchPlaylistTracks
     * fills it playlist by playlist, and later steps read the tracks back with getTracks.
     * release() resets it and sets it to null.
     */
    private TrackLister trackLister = null;
    /**
     * Maps each Playlist to a PlaylistSyncDrive. A missing entry, and in most loops a Default
     * entry, is replaced by AppUtils.getDefaultDrive wherever the map is read.
     */
    private Map playlistDrives = null;
    private List playlists = null;
    CaseInsensitiveHashMap caseInsensitiveMap = new CaseInsensitiveHashMap();
    private WifiSyncClient callbacks = null;
    ISyncrWiFiService service = null;
    /**
     * Receives per-playlist status changes and per-track requests. Its isCancelled() is polled by
     * checkForInterrupt and by the download loop for each track.
     */
    PlaylistListener statusListener = null;
    /**
     * Reset by checkDiskSpace and countTracks. Only getUnsyncedSize with countSongs true adds to
     * it, so after countTracks it holds the combined count for the internal and SD drives.
     */
    int unsyncedTrackCount = 0;
    /**
     * Totals for the final summary line. songsAdded grows when a download is submitted, not when
     * its file is confirmed on disk.
     */
    private int songsAdded;
    private int filesDeleted;
    private int songsAlreadyOnDisk;
    private int songsNotSynced;
    /**
     * Set by sync() from StorageConfig.scan and passed to every path helper. isValid() gates
     * internal-drive work and isReady() gates SD card work throughout this class.
     */
    ScanResult scanResult = null;
    /**
     * Together with ratingsSent, decides the pause before playlists are sent: the configured sync
     * delay if either is true, otherwise 300 ms.
     */
    private boolean playCountsUpdated = false;
    /**
     * Per-drive Boolean passed as the third argument of HostTrack.resolveOnDisk. It is set true
     * when this operation moves or copies files on a drive, and set false after
     * fetchPlaylistTracks and at the end of getUnsyncedSize.
     */
    Map driveFlags = new HashMap();
    private boolean ratingsSent;
    /**
     * Created at the start of sync() and closed in its finally block. logMessage writes through
     * it, so no logging helper may run before sync() has started.
     */
    private ProgressListener progressListener;

    /**
     * Copies the playlist list and the drive map into new collections, so later changes to the
     * caller's collections do not alter this run. The HostTrack instance cache is cleared before
     * any track is listed.
     */
    public SyncOperation(WifiSyncClient callbacks,
                         ISyncrWiFiService service,
                         List playlists,
                         Map playlistDrives,
                         PlaylistListener statusListener) {
        this.callbacks = callbacks;
        this.service = service;
        this.playlists = new ArrayList(playlists);
        this.playlistDrives = new HashMap(playlistDrives);
        trackLister = new TrackLister(this, callbacks);
        this.statusListener = statusListener;
        HostTrack.clearInstanceCache();
    }

    /**
     * Drops the track lister and host client. sync() and every helper dereference both, so none of
     * them may be called after release().
     */
    public void release() {
        if (trackLister != null) {
            trackLister.reset();
            trackLister = null;
        }
        if (callbacks != null) {
            callbacks = null;
        }
    }

    /**
     * Runs all steps in a fixed order: storage scan, trial check, uploads, a pause, playlist
     * upload, track listing, sync-folder moves, space check, drive balancing, pruning, counting
     * and downloading. A user cancel ends with "Sync aborted by user" and no exception. A
     * CustomException is logged and rethrown, and other declared exceptions pass straight through.
     * progressListener is closed in every case.
     */
    public void sync() throws PackageManager.NameNotFoundException, CustomException, InterruptedException, java.net.SocketException {
        try {
            // The storage scan must come first, because every later step resolves drive paths
            // through scanResult.
            StorageConfig.reset(service);
            scanResult = StorageConfig.scan(service);

            // Lowers the calling thread to priority 2 (Thread.MIN_PRIORITY is 1, NORM_PRIORITY is
            // 5) for the rest of the sync.
            Thread.currentThread().setPriority(2);

            progressListener = new ProgressListener(service, "syncr");
            logMessage("Sync started.");
            String deviceVersion = callbacks.hostInfo.isMac() ? "iSyncr for Mac Version: " : "iSyncr Version: ";
            String packageName = ISyncrApp.appContext.getPackageName();
            PackageManager pm = ISyncrApp.appContext.getPackageManager();
            // getPackageInfo may throw NameNotFoundException, which sync() declares. The result
            // only feeds the version line of the log.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            String versionName = pi.versionName;
            logMessage(deviceVersion + versionName);
            String androidVersion = Build.VERSION.RELEASE;
            String buildInfo = "Device: " + Build.MODEL + " (" + Build.DEVICE.toUpperCase(Locale.US) + ") by " + Build.MANUFACTURER + " on Android " + androidVersion;
            logMessage(buildInfo);
            // A size mismatch is only logged. Playlists with no drive entry fall back to the
            // default drive in every later loop.
            if (playlists.size() != playlistDrives.size()) {
                logMessage("Internal error: playlist size doesn't match");
            }

            // Check for liteness.
            if (!service.getResources().getBoolean(ResourceIdsIo.full_version)) {
                if (AppUtils.isNeverPlayed(service)) {
                    if ((AppUtils.getLastPlayDate(service) + (1000 * 60 * 60 * 24 * 14)) < System.currentTimeMillis()) {
                        LicenseChecker aLicenseChecker = new LicenseChecker();
                        aLicenseChecker.check();
                        logMessage("Trial expired. Aborting Sync.");
                        return;
                    }
                }
            }

            for (Object playlist1 : playlists) {
                Playlist playlist = (Playlist) playlist1;
                // Only a null entry is replaced here, so a playlist mapped to Default is logged
                // under the drive name Default.
                PlaylistSyncDrive drive = (PlaylistSyncDrive) playlistDrives.get(playlist);
                if (drive == null) {
                    drive = AppUtils.getDefaultDrive(service, scanResult);
                }
                logMessage(String.format("Download playlist \"%s\" to drive \"%s\"",
                        playlist.name, drive.name()));
            }

            // With both storage areas present, this logs the default drive plus both areas. With
            // one area it logs just that one, and with none it logs nothing here.
            if (scanResult.isValid() && scanResult.isReady()) {
                logMessage("Default drive is " + AppUtils.getDefaultDrive(service, scanResult).name());
                if (scanResult.isValid())
                    logMessage("Internal drive is " + scanResult.getTitle());
                if (scanResult.isReady())
                    logMessage("SD Card drive is " + scanResult.getSummary());
            } else {
                if (scanResult.isValid())
                    logMessage("Only storage area found is " + scanResult.getTitle());
                if (scanResult.isReady())
                    logMessage("Only storage area found is " + scanResult.getSummary());
            }

            // Runs after the scan because the temp-file cleanup takes scanResult to find the sync
            // folders.
            SyncFileUtils.deleteTempFiles(service, scanResult);
            ErrorLogger.log("Uploading AmazonMP3s");
            if (AppUtils.isSyncAmazonChecked(service)) {
                logMessage("Uploading Amazon MP3s.");
                uploadAmazonMp3s();
            }
            // Cancels are only honoured at these checks, between steps. A cancel raised during an
            // upload takes effect once that upload step has finished.
            checkForInterrupt();
            if (AppUtils.isReverseSyncPhotos(service)) {
                logMessage("Uploading Photos.");
                uploadPhotos();
            }
            checkForInterrupt();
            if (AppUtils.isReverseSyncVideos(service)) {
                logMessage("Uploading Videos.");
                uploadVideos();
            }
            checkForInterrupt();

            ErrorLogger.log("Sending Playcounts");
            logMessage("Uploading Play Counts.");
            // The boolean results of the send helpers are ignored. They return true on every
            // normal path and report failures by throwing CustomException.
            updatePlayCounts(service);
            checkForInterrupt();

            ErrorLogger.log("Sending Ratings");
            logMessage("Uploading Ratings.");
            sendRatings(service);
            checkForInterrupt();

            ErrorLogger.log("Sending Bookmarks");
            // Bookmarks need a host newer than 2.9.9 and playlists a host newer than 1.5.0, as
            // judged by VersionChecks on callbacks.hostInfo. Older hosts only get a log line.
            if (VersionChecks.isNewerThan2_9_9(callbacks.hostInfo)) {
                logMessage("Uploading Bookmarks.");
                sendBookmarks(service);
            } else {
                logMessage("Not uploading bookmarks because old server is being used.");
            }

            // If play counts or ratings were accepted, waits AppUtils.getSyncDelay seconds before
            // sending playlists; otherwise waits a fixed 300 ms. For example, a delay setting of 5
            // gives Thread.sleep(5000). An interrupt during the sleep leaves sync() as
            // InterruptedException.
            if (playCountsUpdated || ratingsSent) {
                Thread.sleep(AppUtils.getSyncDelay(service) * 1000);
            } else {
                Thread.sleep(300L);
            }

            ErrorLogger.log("Sending Playlists");
            if (VersionChecks.isNewerThan1_5_0(callbacks.hostInfo)) {
                logMessage("Uploading Playlists.");
                sendPlaylists(service);
            } else {
                logMessage("Not uploading playlists because old server is being used.");
            }
            checkForInterrupt();

            ErrorLogger.log("Refreshing All Tracks");
            logMessage("Retrieving playlist information.");
            // The track lists fetched here are what every later step reads. This call must
            // therefore precede the folder transfers, space check, balancing, pruning and
            // download.
            fetchPlaylistTracks();
            HostTrack.clearDriveCaches();
            // After the refresh and the HostTrack drive-cache reset, both drive flags start as
            // false for the following steps.
            setDriveFlag(PlaylistSyncDrive.Internal, false);
            setDriveFlag(PlaylistSyncDrive.SDCard, false);
            checkForInterrupt();

            // One-time move after the internal sync folder name changed. The flag is cleared and
            // the new name stored even when the internal drive is absent, so the move is not
            // retried on a later sync.
            if (AppUtils.isSyncFolderTransferRequired2(service)) {
                SyncEventDispatcher.notifyFinishing(service, callbacks.hostInfo);
                if (scanResult.isValid()) {
                    logMessage("Transferring files to new sync folder: internal.");
                    transferFromSyncFolder(PlaylistSyncDrive.Internal);
                    checkForInterrupt();
                }
                AppUtils.setLastSyncrFolderName2(AppUtils.getSyncrFolderName(service), service);
                AppUtils.setSyncFolderTransferRequired2(service, false);
            }

            // The same one-time move for the SD card, gated by isReady(), with its own stored
            // folder name and flag.
            if (AppUtils.isSyncFolderTransferRequired3(service)) {
                SyncEventDispatcher.notifyFinishing(service, callbacks.hostInfo);
                if (scanResult.isReady()) {
                    logMessage("Transferring files to new sync folder: external.");
                    transferFromSyncFolder(PlaylistSyncDrive.SDCard);
                    checkForInterrupt();
                }
                AppUtils.setLastSyncrFolderName3(AppUtils.getSyncrFolderName3(service), service);
                AppUtils.setSyncFolderTransferRequired3(service, false);
            }

            // Runs before balancing and pruning. A shortage therefore aborts the sync with
            // CustomException before those steps move or delete anything.
            checkDiskSpace();

            ErrorLogger.log("Transferring files between drives");
            // Balancing only happens when the scan found more than one storage path.
            if (scanResult.paths.length > 1) {
                balanceDrives();
            }

            // Pruning here passes true, so each drive keeps only the tracks of playlists assigned
            // to it. balanceDrives has already pruned with false, which keeps the tracks of every
            // selected playlist.
            if (AppUtils.isRemovePreviouslySunk2(service)) {
                ErrorLogger.log("Removing abandoned internal");
                if (scanResult.isValid()) {
                    logMessage("Removing abandoned tracks: internal.");
                    removeAbandonedTracks(PlaylistSyncDrive.Internal, true);
                    checkForInterrupt();
                }
            }

            if (AppUtils.isRemovePreviouslySunk3(service)) {
                ErrorLogger.log("Removing abandoned sd card");
                if (scanResult.isReady()) {
                    logMessage("Removing abandoned tracks: external.");
                    removeAbandonedTracks(PlaylistSyncDrive.SDCard, true);
                    checkForInterrupt();
                }
            }

            // Fills unsyncedTrackCount before the download starts.
            countTracks();

            ErrorLogger.log("Finally downloading stuff");
            logMessage("Downloading songs.");
            // trackLister.flush runs even when downloadSongs throws, including on a user cancel.
            try {
                downloadSongs();
            } finally {
                trackLister.flush();
            }

            logMessage("Sync finished successfully. " + songsAdded + " songs added - " + filesDeleted + " files deleted - "
                    + songsAlreadyOnDisk + " skipped because they are already on disk - " + songsNotSynced + " not synced because of errors/restrictions.");
        } catch (SyncOperation$RestartSyncException e) {
            logMessage("Sync aborted by user.");
        } catch (CustomException e2) {
            logMessage(String.format("Error thrown: %s", e2.getUserVisibleExplanation()));
            // Rethrown after logging so the caller still sees the failure.
            throw e2;
        } finally {
            if (progressListener != null) {
                progressListener.close();
            }
        }
    }

    /**
     * Uploads the local media files the host reports it lacks, numbering them 1 to n for host
     * progress. Deletion is optional: each file is removed after its upload, along with a parent
     * and grandparent folder left empty. A failed upload throws CustomException (62, 1) and aborts
     * the whole sync. Files handled before the failure stay uploaded and, if deletion is on,
     * deleted.
     */
    private void uploadAmazonMp3s() throws CustomException {
        SyncEventDispatcher.notifyScanning(service, callbacks.hostInfo);
        List mp3List = new ArrayList();
        List tracks = SyncFileUtils.collectMediaFilesToUpload(service, progressListener);
        // Only tracks for which callbacks.hasTrack returns false are queued. The size of this
        // filtered list is the total sent with each upload.
        for (Object track : tracks) {
            HostTrack hostTrack = (HostTrack) track;
            boolean isAlreadyOnHost = callbacks.hasTrack(hostTrack);
            if (!isAlreadyOnHost) {
                mp3List.add(hostTrack);
            }
        }
        int uploadLastTrack = 1;
        for (Object aMp3List : mp3List) {
            HostTrack track = (HostTrack) aMp3List;
            ErrorLogger.log("Uploading Amazon MP3: " + track.fileName + " - " + track.title);
            File file = new File(track.pathOnHost);
            // The size is only used in the log. For example, 5,242,880 bytes / 1,048,576 = 5.00
            // MB.
            double size = (double) file.length() / (1024 * 1024);
            String formatString = "Uploading \"%s\", size = %.2f MB.";
            String logString = String.format(formatString, track.pathOnHost, size);
            logMessage(logString);

            boolean bSuccess = callbacks.isTrackSynced(track, uploadLastTrack, mp3List.size());
            if (!bSuccess) {
                throw new CustomException(service.getString(StringIds.amazon_upload_failed), 62, 1);
            } else if (AppUtils.isDeleteAmazon(service)) {
                // Delete the file.
                ErrorLogger.log("Deleting Amazon MP3: " + track.fileName + " - " + track.title);
                logMessage(String.format("Deleting Amazon MP3: \"%s\"", track.pathOnHost));
                File fileToRemove = new File(track.pathOnHost);
                FileUtils.deleteFileOrDir(service, fileToRemove);

                // Now, check to see if we need to remove any directories as well.
                // Check the parent.
                File parent = fileToRemove.getParentFile();
                // Cleanup climbs at most two levels and only through folders that now list no
                // entries. A parent that still holds anything stops the climb before the
                // grandparent is checked.
                if (parent != null && parent.exists() && parent.listFiles().length == 0) {
                    FileUtils.deleteFileOrDir(service, parent);

                    // Check the grandparent.
                    File grandParent = parent.getParentFile();
                    if (grandParent != null && grandParent.exists() && grandParent.listFiles().length == 0) {
                        FileUtils.deleteFileOrDir(service, grandParent);

                    }
                }
                ErrorLogger.log("media player needs to run because we deleted an amazon mp3");
            }
            // Counts from 1, so the first upload is reported as 1 of mp3List.size().
            uploadLastTrack++;
        }
    }

    /**
     * Sends the photos that callbacks.getTracks selects from the local image list, numbered 1 to
     * n; the first failure throws CustomException (60, 1). Only after every upload has succeeded,
     * and only if photo deletion is on, each entry of the full local list is logged as a deletion
     * and passed to SyncStorage.writeToStorage.
     */
    private void uploadPhotos() throws CustomException {
        SyncEventDispatcher.notifyCopying(service, callbacks.hostInfo);
        List photos = SyncFileUtils.listImageItems(service);
        int uploadLastPhoto = 1;
        // Nothing happens, and nothing is deleted, when there are no local photos or the host
        // selects none of them.
        if (photos.size() >= 1) {
            List photosForHost = callbacks.getTracks(photos);
            int uploadNumPhotos = photosForHost.size();

            if (uploadNumPhotos >= 1) {
                // Read before the uploads, so a setting change during them has no effect on this
                // run.
                boolean deletePhotos = AppUtils.isDeletePhotos(service);

                for (Object aPhotosForHost : photosForHost) {
                    StringPair pair = (StringPair) aPhotosForHost;
                    File file = new File(pair.second);
                    double size = (double) file.length() / (1024 * 1024);
                    String formatString = "Uploading photo: \"%s\", size = %.2f MB.";
                    String logString = String.format(formatString, pair.second, size);
                    logMessage(logString);
                    boolean bSuccess = callbacks.isItemSynced(pair, uploadLastPhoto, uploadNumPhotos);
                    if (!bSuccess) {
                        throw new CustomException(service.getString(StringIds.photo_upload_failed), 60, 1);
                    }
                    uploadLastPhoto++;
                }

                if (deletePhotos) {
                    for (Object photo : photos) {
                        StringPair pair = (StringPair) photo;
                        String formatString = "Deleting photo: \"%s\"";
                        String logString = String.format(formatString, pair.second);
                        logMessage(logString);
                        File src = new File(pair.second);
                        SyncStorage.writeToStorage(service, src);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as uploadPhotos for local videos. callbacks.getPlaylistItems picks which videos
     * to send, and a failure throws CustomException (61, 1). When video deletion is on, every
     * local video is passed to SyncStorage.writeToStorage after all uploads succeed.
     */
    private void uploadVideos() throws CustomException {
        SyncEventDispatcher.notifyDeleting(service, callbacks.hostInfo);
        List videos = SyncFileUtils.listVideoItems(service);
        int uploadIndex = 1;
        // No local videos, or none selected by the host, means no uploads and no deletion.
        if (videos.size() >= 1) {
            List videosForHost = callbacks.getPlaylistItems(videos);
            int uploadNumVideos = videosForHost.size();
            if (uploadNumVideos >= 1) {
                for (Object aVideosForHost : videosForHost) {
                    StringPair pair = (StringPair) aVideosForHost;
                    File file = new File(pair.second);
                    double size = (double) file.length() / (1024 * 1024);
                    String formatString = "Uploading video: \"%s\", size = %.2f MB.";
                    String logString = String.format(formatString, pair.second, size);
                    logMessage(logString);
                    boolean bSuccess = callbacks.isItemPresent(pair, uploadIndex, uploadNumVideos);
                    if (!bSuccess) {
                        throw new CustomException(service.getString(StringIds.video_upload_failed), 61, 1);
                    }
                    uploadIndex++;
                }
                if (AppUtils.isDeleteVideos(service)) {
                    for (Object video : videos) {
                        StringPair pair = (StringPair) video;
                        String formatString = "Deleting video: \"%s\"";
                        String logString = String.format(formatString, pair.second);
                        logMessage(logString);
                        File src = new File(pair.second);
                        SyncStorage.writeToStorage(service, src);
                    }
                }
            }
        }
    }

    /*
     * Sends the stored play count files to the host and deletes the ones
     * that were accepted.
     */
    private boolean updatePlayCounts(Context context) throws CustomException {
        // Reset first, so a run with no play-count files leaves the flag false and sync() uses the
        // short pause.
        playCountsUpdated = false;
        List xmlFiles = SyncFileUtils.getLibraryXmlFiles(context);
        for (Object xmlFile : xmlFiles) {
            File file = (File) xmlFile;
            // Missing or zero-length files are only logged and left in place. A file whose text
            // reads back empty is deleted without being sent.
            if (file.exists() && file.length() != 0) {
                SyncEventDispatcher.notifyUpdating(service, callbacks.hostInfo);
                String xmlContent = FileUtils.readText(file);
                if (xmlContent.length() > 0) {
                    logMessage(String.format("Updating play counts from \"%s\"", file.getAbsolutePath()));
                    // Each call overwrites the flag, so after the loop it holds the result for the
                    // last file sent. A file is deleted only when callbacks.hasFile returns true;
                    // otherwise it stays for the next sync.
                    playCountsUpdated = callbacks.hasFile(xmlContent);
                    if (playCountsUpdated) {
                        logMessage(String.format("Deleting \"%s\"", file.getAbsolutePath()));
                        FileUtils.deleteFileOrDir(service, file);
                    }
                } else {
                    logMessage(String.format("Deleting \"%s\", because it was balnk", file.getAbsolutePath()));
                    FileUtils.deleteFileOrDir(service, file);
                }
            } else {
                logMessage("Updating play counts not possible for non-existent " + file.getAbsolutePath());
            }
        }
        return true;
    }

    /**
     * Same pattern as updatePlayCounts for the delta ratings files: each is sent through
     * callbacks.hasDirectory and deleted when that returns true. ratingsSent ends up holding the
     * result for the last file sent. Missing or zero-length files are skipped without a log line.
     */
    private boolean sendRatings(Context context) throws CustomException {
        List ratingsFiles;
        ratingsSent = false;
        ratingsFiles = SyncFileUtils.getDeltaRatingsFiles(context);

        for (Object ratingsFile : ratingsFiles) {
            File file = (File) ratingsFile;
            if (file.exists() && file.length() != 0) {
                SyncEventDispatcher.notifyImporting(service, callbacks.hostInfo);
                String ratings = FileUtils.readText(file);
                if (ratings.length() > 0) {
                    logMessage(String.format("Sending ratings from \"%s\"", file.getAbsolutePath()));
                    ratingsSent = callbacks.hasDirectory(ratings);
                    if (ratingsSent) {
                        logMessage(String.format("Deleting \"%s\"", file.getAbsolutePath()));
                        FileUtils.deleteFileOrDir(service, file);
                    }
                } else {
                    logMessage(String.format("Deleting \"%s\", because it was blank", file.getAbsolutePath()));
                    FileUtils.deleteFileOrDir(service, file);
                }
            }
        }
        return true;
    }

    /**
     * Sends each stored playlist file through callbacks.hasPlaylist and deletes it when that
     * returns true. Files with empty text are deleted without being sent. The result does not feed
     * playCountsUpdated or ratingsSent, so it has no effect on the pause in sync().
     */
    private boolean sendPlaylists(Context context) throws CustomException {
        List ptaFiles = SyncFileUtils.getPtaFiles(context);
        if (ptaFiles.size() == 0) logMessage("No playlists found");
        for (Object ptaFile : ptaFiles) {
            File file = (File) ptaFile;
            if (file.exists() && file.length() != 0) {
                SyncEventDispatcher.notifyExporting(service, callbacks.hostInfo);
                String playlists = FileUtils.readText(file);
                if (playlists.length() > 0) {
                    logMessage(String.format("Sending playlists from \"%s\"", file.getAbsolutePath()));
                    if (callbacks.hasPlaylist(playlists)) {
                        logMessage(String.format("Deleting \"%s\"", file.getAbsolutePath()));
                        FileUtils.deleteFileOrDir(service, file);
                    }
                } else {
                    logMessage(String.format("Deleting \"%s\", because it didn't have any information", file.getAbsolutePath()));
                    FileUtils.deleteFileOrDir(service, file);
                }
            }
        }
        return true;
    }

    /**
     * Sends each bookmark file with non-zero length through callbacks.hasFileEntry and deletes it
     * when that returns true. Unlike the other senders there is no empty-text case, so such a file
     * is always sent.
     */
    private boolean sendBookmarks(Context context) throws CustomException {
        List bmfFiles = SyncFileUtils.getBmfFiles(context);
        if (bmfFiles.size() == 0) logMessage("No bookmarks found");
        for (Object bmfFile : bmfFiles) {
            File file = (File) bmfFile;
            if (file.exists() && file.length() != 0) {
                SyncEventDispatcher.notifyChecking(service, callbacks.hostInfo);
                String bookmarks = FileUtils.readText(file);
                logMessage(String.format("Sending bookmarks from \"%s\"", file.getAbsolutePath()));
                boolean bSuccess = callbacks.hasFileEntry(bookmarks);
                if (bSuccess) {
                    logMessage(String.format("Deleting \"%s\"", file.getAbsolutePath()));
                    FileUtils.deleteFileOrDir(context, file);
                }
            }
        }
        return true;
    }

    /**
     * Refreshes the track list of each selected playlist on its resolved drive, reporting progress
     * as playlist k of n through SyncEventDispatcher.configure. A cancel between playlists throws
     * RestartSyncException. The finally block switches progress back with configure(false, 1, 1)
     * even on failure.
     */
    private void fetchPlaylistTracks() throws CustomException, SyncOperation$RestartSyncException {
        try {
            SyncEventDispatcher.notifyStop(service, callbacks.hostInfo);
            int playlistItemIndex = 1;
            int playlistCount = playlists.size();
            Iterator i = playlists.iterator();
            while (i.hasNext()) {
                Playlist playlist = (Playlist) i.next();
                PlaylistSyncDrive drive = (PlaylistSyncDrive) playlistDrives.get(playlist);
                if (drive == null || drive == PlaylistSyncDrive.Default) {
                    drive = AppUtils.getDefaultDrive(service, scanResult);
                }
                SyncEventDispatcher.configure(true, playlistItemIndex, playlistCount);
                playlistItemIndex++;
                checkForInterrupt();
                logMessage(String.format("Getting songs in playlist \"%s\"", playlist.name));
                trackLister.refreshAndGetTracks(playlist, drive);
            }
        } finally {
            SyncEventDispatcher.configure(false, 1, 1);
        }
    }

    /**
     * Moves the contents of the old sync subfolder on one drive into the current sync folder,
     * keeping the three-level layout. For example, old/Music/Artist/song.mp3 becomes
     * new/Music/Artist/song.mp3. Top-level .m3u files are moved, while .plb files and tmp.tmp are
     * deleted; other top-level files stay where they are.
     */
    private void transferFromSyncFolder(PlaylistSyncDrive drive) throws CustomException, SyncOperation$RestartSyncException {
        if (drive == null || drive == PlaylistSyncDrive.Default) {
            drive = AppUtils.getDefaultDrive(service, scanResult);
        }
        File syncFolder = new File(SyncFileUtils.getSyncSubdirectory(service, drive, scanResult));
        File destSyncFolder = new File(SyncFileUtils.getSyncDirectory(service, drive, scanResult));
        // Nothing happens when the old folder does not exist or is not a directory.
        if (syncFolder.exists() && syncFolder.isDirectory()) {
            File[] subdirectories = syncFolder.listFiles();
            if (subdirectories != null) {
                for (File subdirectory : subdirectories) {
                    if (subdirectory.isDirectory()) {
                        File[] artistFolders = subdirectory.listFiles();
                        if (artistFolders != null && artistFolders.length > 0) {
                            // Only files exactly two levels below a subfolder are moved. Files
                            // lying directly inside a subfolder, and anything deeper than an
                            // artist folder, stay in place.
                            for (File artistFolder : subdirectory.listFiles()) {
                                if (artistFolder.isDirectory()) {
                                    for (File trackFile : artistFolder.listFiles()) {
                                        if (trackFile.isFile()) {
                                            checkForInterrupt();
                                            File destFile = new File(String.format(
                                                    "%s/%s/%s/%s", destSyncFolder.getAbsolutePath(), subdirectory.getName(), artistFolder.getName(), trackFile.getName()));
                                            SyncFileUtils.ensureParentDirectory(destFile.getAbsolutePath());
                                            logMessage(String.format("Transferring \"%s\" to \"%s\"", trackFile.getAbsolutePath(), destFile.getAbsolutePath()));
                                            // Marks the drive as changed, so later resolveOnDisk
                                            // calls for it receive true until the flag is reset.
                                            setDriveFlag(drive, true);
                                            FileUtils.moveFileSimple(service, trackFile, destFile);
                                        }
                                    }
                                    // An artist folder is removed when the moves have left it
                                    // empty. A subfolder is removed only in the else branch, when
                                    // its listing was already empty before any move.
                                    if (artistFolder.listFiles().length == 0) {
                                        ErrorLogger.log("Deleting empty directory " + artistFolder.getAbsolutePath());
                                        logMessage(String.format("Deleting empty directory: \"%s\"", artistFolder.getAbsolutePath()));
                                        FileUtils.deleteFileOrDir(service, artistFolder);
                                    }
                                }
                            }
                        } else {
                            ErrorLogger.log("Deleting empty directory " + subdirectory.getAbsolutePath());
                            logMessage(String.format("Deleting empty directory: \"%s\"", subdirectory.getAbsolutePath()));
                            FileUtils.deleteFileOrDir(service, subdirectory);
                        }
                    } else if (subdirectory.getName().endsWith(".m3u")) {
                        File destFile = new File(String.format("%s/%s", destSyncFolder.getAbsolutePath(), subdirectory.getName()));
                        SyncFileUtils.ensureParentDirectory(destFile.getAbsolutePath());
                        logMessage(String.format("Transferring \"%s\" to \"%s\"", subdirectory.getAbsolutePath(), destFile.getAbsolutePath()));
                        FileUtils.moveFileSimple(service, subdirectory, destFile);
                    } else if (subdirectory.getName().endsWith(".plb")) {
                        FileUtils.deleteFileOrDir(service, subdirectory);
                    } else if (subdirectory.getName().equals("tmp.tmp")) {
                        FileUtils.deleteFileOrDir(service, subdirectory);
                    }
                }
            }
        }
    }

    /**
     * Checks each present drive before any download, choosing one of two rules per drive. With
     * pruning on, the size of files already in the sync folder is added to the free space, and the
     * whole selected size must fit: 1.5 GB free plus 2 GB of synced files gives 3.5 GB, so 3 GB of
     * playlists pass. With pruning off, only the unsynced download size must fit in the real free
     * space. A shortage throws CustomException (64, 6).
     */
    private void checkDiskSpace() throws CustomException, SyncOperation$RestartSyncException {
        if (AppUtils.isRemovePreviouslySunk2(service)) {
            logMessage("Remove Abandonded Internal Set");
            if (scanResult.isValid()) {
                long internalAvailableSpace = getAvailableSpace(PlaylistSyncDrive.Internal);
                // Bytes are turned into GB by dividing by 1024^3 = 1,073,741,824, which fits in an
                // int. For example, 4,294,967,296 bytes logs as 4.00 GB.
                logMessage(String.format("Available space: %.2f GB.", (double) internalAvailableSpace / (1024 * 1024 * 1024)));
                internalAvailableSpace = getPseudoAvailableSpace(internalAvailableSpace, PlaylistSyncDrive.Internal);
                logMessage(String.format("Pseudo available: %.2f GB.", (double) internalAvailableSpace / (1024 * 1024 * 1024)));
                long internalSelectedPlaylistSize = getSelectedPlaylistSize(PlaylistSyncDrive.Internal);
                logMessage(String.format("Size of selected playlists: %.2f GB.", (double) internalSelectedPlaylistSize / (1024 * 1024 * 1024)));
                // Compares the full size of the selected playlists on this drive with the pseudo
                // free space, not with the real free space.
                if (internalSelectedPlaylistSize > internalAvailableSpace) {
                    String driveName = service.getString(StringIds.internal_storage);
                    String errorString = service.getString(StringIds.not_enough_space);
                    String formattedString = String.format(errorString, driveName, (double) internalAvailableSpace / (1024 * 1024 * 1024),
                            (double) internalSelectedPlaylistSize / (1024 * 1024 * 1024));
                    throw new CustomException(formattedString, 64, 6);
                }
            }
        } else {
            // getUnsyncedSize is called here with countSongs false, so unsyncedTrackCount stays 0
            // until countTracks fills it.
            unsyncedTrackCount = 0;
            if (scanResult.isValid()) {
                long internalDownloadSize = getUnsyncedSize(PlaylistSyncDrive.Internal, false);
                String formatString = "Download size: %.2f GB.";
                String logMessage = String.format(formatString, (double) internalDownloadSize / (1024 * 1024 * 1024));
                logMessage(logMessage);
                checkForInterrupt();
                long internalAvailableSpace = getAvailableSpace(PlaylistSyncDrive.Internal);
                formatString = "Available space: %.2f GB.";
                logMessage = String.format(formatString, (double) internalAvailableSpace / (1024 * 1024 * 1024));
                logMessage(logMessage);
                // Only the bytes still to download must fit. Tracks already on the drive, or
                // partly present, count as described in getUnsyncedSize.
                if (internalDownloadSize > internalAvailableSpace) {
                    String driveName = service.getString(StringIds.internal_storage);
                    String fmString = service.getString(StringIds.not_enough_space);
                    String errorString = String.format(fmString, driveName, (double) internalAvailableSpace / (1024 * 1024 * 1024),
                            (double) internalDownloadSize / (1024 * 1024 * 1024));
                    throw new CustomException(errorString, 64, 6);
                }
            }
        }

        // The same two rules for the SD card, gated by isReady() and reported under the SD card
        // name.
        if (AppUtils.isRemovePreviouslySunk3(service)) {
            logMessage("Remove Abandonded SD Card Set");
            if (scanResult.isReady()) {
                long externalAvailableSpace = getAvailableSpace(PlaylistSyncDrive.SDCard);
                String formatString = "Available space: %.2f GB.";
                String logMessage = String.format(formatString, (double) externalAvailableSpace / (1024 * 1024 * 1024));
                logMessage(logMessage);
                externalAvailableSpace = getPseudoAvailableSpace(externalAvailableSpace, PlaylistSyncDrive.SDCard);
                formatString = "Pseudo available: %.2f GB.";
                logMessage = String.format(formatString, (double) externalAvailableSpace / (1024 * 1024 * 1024));
                logMessage(logMessage);
                long externalSelectedPlaylistSize = getSelectedPlaylistSize(PlaylistSyncDrive.SDCard);
                formatString = "Size of selected playlists: %.2f GB.";
                logMessage = String.format(formatString, (double) externalSelectedPlaylistSize / (1024 * 1024 * 1024));
                logMessage(logMessage);
                if (externalSelectedPlaylistSize > externalAvailableSpace) {
                    String driveName = service.getString(StringIds.sd_card);
                    String errorString = service.getString(StringIds.not_enough_space);
                    errorString = String.format(errorString, driveName, (double) externalAvailableSpace / (1024 * 1024 * 1024),
                            (double) externalSelectedPlaylistSize / (1024 * 1024 * 1024));
                    throw new CustomException(errorString, 64, 6);
                }
            }
        } else {
            unsyncedTrackCount = 0;
            if (scanResult.isReady()) {
                long externalDownloadSize = getUnsyncedSize(PlaylistSyncDrive.SDCard, false);
                String formatString = "Download size: %.2f GB.";
                String logMessage = String.format(formatString, (double) externalDownloadSize / (1024 * 1024 * 1024));
                logMessage(logMessage);
                checkForInterrupt();
                long externalAvailableSpace = getAvailableSpace(PlaylistSyncDrive.SDCard);
                formatString = "Available space: %.2f GB.";
                logMessage = String.format(formatString, (double) externalAvailableSpace / (1024 * 1024 * 1024));
                logMessage(logMessage);
                if (externalDownloadSize > externalAvailableSpace) {
                    String driveName = service.getString(StringIds.sd_card);
                    String errorString = service.getString(StringIds.not_enough_space);
                    errorString = String.format(errorString, driveName, (double) externalAvailableSpace / (1024 * 1024 * 1024),
                            (double) externalDownloadSize / (1024 * 1024 * 1024));
                    throw new CustomException(errorString, 64, 6);
                }
            }
        }
    }

    /**
     * Moves or copies tracks so that each playlist's files sit on the drive it is assigned to.
     * With pruning on for either drive, files outside every selected playlist are removed first,
     * and the drive with more free space receives first. For example, 5 GB free internally against
     * 2 GB on the SD card runs SD to internal, then internal to SD; a tie takes internal to SD
     * first. With pruning off, both passes copy, and a shortage throws.
     */
    private void balanceDrives() throws CustomException, SyncOperation$RestartSyncException {
        boolean removeAbandonedInternal = AppUtils.isRemovePreviouslySunk2(service);
        boolean removeAbandonedExternal = AppUtils.isRemovePreviouslySunk3(service);
        if (removeAbandonedInternal || removeAbandonedExternal) {
            if (removeAbandonedInternal) {
                logMessage("Pre-removing abandoned tracks: internal.");
                // Passing false keeps the tracks of every selected playlist on this drive,
                // whatever drive each playlist is assigned to. Files still waiting to be
                // transferred therefore survive this pre-pruning.
                removeAbandonedTracks(PlaylistSyncDrive.Internal, false);
                checkForInterrupt();
            }
            if (removeAbandonedExternal) {
                logMessage("Pre-removing abandoned tracks: external.");
                removeAbandonedTracks(PlaylistSyncDrive.SDCard, false);
                checkForInterrupt();
            }
            if (getAvailableSpace(PlaylistSyncDrive.Internal) > getAvailableSpace(PlaylistSyncDrive.SDCard)) {
                logMessage("Transferring files from external drive to internal.");
                // The source drive's pruning flag becomes tryFilesOnSourceDrive. When it is true,
                // tracks may be moved instead of copied, and a space shortage is only logged.
                transferBetweenDrives(PlaylistSyncDrive.SDCard, PlaylistSyncDrive.Internal, removeAbandonedExternal);
                checkForInterrupt();
                logMessage("Transferring files from internal drive to external.");
                transferBetweenDrives(PlaylistSyncDrive.Internal, PlaylistSyncDrive.SDCard, removeAbandonedInternal);
                checkForInterrupt();
            } else {
                logMessage("Transferring files from internal drive to external.");
                transferBetweenDrives(PlaylistSyncDrive.Internal, PlaylistSyncDrive.SDCard, removeAbandonedInternal);
                checkForInterrupt();
                logMessage("Transferring files from external drive to internal.");
                transferBetweenDrives(PlaylistSyncDrive.SDCard, PlaylistSyncDrive.Internal, removeAbandonedExternal);
                checkForInterrupt();
            }
        } else {
            logMessage("Transferring files from external drive to internal.");
            transferBetweenDrives(PlaylistSyncDrive.SDCard, PlaylistSyncDrive.Internal, false);
            checkForInterrupt();
            logMessage("Transferring files from internal drive to external.");
            transferBetweenDrives(PlaylistSyncDrive.Internal, PlaylistSyncDrive.SDCard, false);
            checkForInterrupt();
        }
    }

    /**
     * Removes from a drive's sync folder every file that no counted playlist expects there. It
     * first builds a set of lower-cased expected track paths. It then walks the layout sync folder
     * / folder / folder / file and marks unexpected files (AlbumArt.jpg excepted), art left next
     * to a single remaining entry, emptied folders, unmatched top-level .m3u files, .plb files and
     * tmp.tmp. With downloadAndDeleteFiles true, only playlists assigned to this drive count; with
     * false, every selected playlist counts.
     */
    private void removeAbandonedTracks(PlaylistSyncDrive drive, boolean downloadAndDeleteFiles) throws CustomException {
        SyncEventDispatcher.notifyPlaylistDriveDelete(service, callbacks.hostInfo, drive);
        boolean isSyncChecked = AppUtils.isSyncOnlyChecked(service);

        HashSet processedTrackList = new HashSet();
        for (Object playlist1 : playlists) {
            Playlist playlist = (Playlist) playlist1;
            PlaylistSyncDrive theDrive = (PlaylistSyncDrive) playlistDrives.get(playlist);
            if (theDrive == null || theDrive == PlaylistSyncDrive.Default) {
                theDrive = AppUtils.getDefaultDrive(service, scanResult);
            }
            // With false, the condition holds for every playlist, so the track lists are all read
            // for this drive's paths.
            if (theDrive == drive || !downloadAndDeleteFiles) {
                List tracks = trackLister.getTracks(playlist, drive);
                for (Object aTrack : tracks) {
                    HostTrack track = (HostTrack) aTrack;

                    // When AppUtils.isSyncOnlyChecked is true, only video tracks enter the
                    // expected set, so any other track file in the folder is marked abandoned.
                    if (!isSyncChecked || track.isVideo) {
                        SyncFileUtils.checkInterrupted(service);
                        File localTrackFile = new File(SyncFileUtils.getTrackFilePath(service, track, drive, scanResult));
                        if (!processedTrackList.contains(localTrackFile.getAbsolutePath())) {
                            // Paths are stored lower-cased with Locale.US and compared the same
                            // way below, so matching ignores case.
                            processedTrackList.add(localTrackFile.getAbsolutePath().toLowerCase(Locale.US));
                        }
                    }
                }
            }
        }
        // Only this drive's sync folder is scanned; files outside it are never marked.
        String basePath = SyncFileUtils.getSyncDirectory(service, drive, scanResult);
        File subdirectory = new File(basePath);
        List abandonedFiles = new ArrayList();
        if (subdirectory.isDirectory()) {
            for (File file : subdirectory.listFiles()) {
                if (file.isDirectory()) {
                    int dirEmptyCounter = 0;
                    for (File file1 : file.listFiles()) {
                        if (file1.isDirectory()) {
                            int dirEmptyCounter2 = 0;
                            for (File file2 : file1.listFiles()) {
                                if (file2.isFile()) {
                                    if (!processedTrackList.contains(file2.getAbsolutePath().toLowerCase(Locale.US))
                                            && !file2.getName().equalsIgnoreCase("AlbumArt.jpg")) {
                                        ErrorLogger.log("Deleting abandoned track " + file2.getAbsolutePath());
                                        logMessage(String.format("Deleting abandoned track: \"%s\"", file2.getAbsolutePath()));
                                        SyncFileUtils.checkInterrupted(service);
                                        abandonedFiles.add(file2);
                                        dirEmptyCounter2++;
                                    }
                                }
                            }
                            // If all but one entry of an album folder is marked and AlbumArt.jpg
                            // exists there, the art is marked too. For example, a folder holding
                            // two abandoned tracks and AlbumArt.jpg gives 3 - 2 = 1, so the art is
                            // marked.
                            if (file1.listFiles().length - dirEmptyCounter2 == 1) {
                                File albumArt = new File(String.format("%s/%s", file1.getAbsolutePath(), "AlbumArt.jpg"));
                                if (albumArt.exists()) {
                                    ErrorLogger.log("Deleting abandoned album art " + albumArt.getAbsolutePath());
                                    logMessage(String.format("Deleting abandoned art: \"%s\"", albumArt.getAbsolutePath()));
                                    SyncFileUtils.checkInterrupted(service);
                                    abandonedFiles.add(albumArt);
                                    dirEmptyCounter2++;
                                }
                            }
                            // A folder whose every entry is marked is itself marked, and it counts
                            // as one marked entry of its parent.
                            if (dirEmptyCounter2 == file1.listFiles().length) {
                                ErrorLogger.log("Deleting empty directory " + file1.getAbsolutePath());
                                logMessage(String.format("Deleting empty dir: \"%s\"", file1.getAbsolutePath()));
                                abandonedFiles.add(file1);
                                dirEmptyCounter++;
                            }
                        } else {
                            if (file1.isFile()) {
                                boolean isTrackAbandoned = !processedTrackList.contains(file1.getAbsolutePath().toLowerCase(Locale.US)) && !file1.getName().equalsIgnoreCase("AlbumArt.jpg");
                                if (isTrackAbandoned) {
                                    ErrorLogger.log("Deleting abandoned track " + file1.getAbsolutePath());
                                    logMessage(String.format("Deleting abandoned track: \"%s\"", file1.getAbsolutePath()));
                                    SyncFileUtils.checkInterrupted(service);
                                    abandonedFiles.add(file1);
                                    dirEmptyCounter++;
                                }

                                int abandonedTracksForAlbumArtCounter = 0;
                                if (file.listFiles().length - abandonedTracksForAlbumArtCounter == 1) {
                                    File albumArt = new File(String.format("%s/%s", file.getAbsolutePath(), "AlbumArt.jpg"));
                                    if (albumArt.exists()) {
                                        ErrorLogger.log("Deleting abandoned album art " + albumArt.getAbsolutePath());
                                        logMessage(String.format("Deleting abandoned art: \"%s\"", albumArt.getAbsolutePath()));
                                        SyncFileUtils.checkInterrupted(service);
                                        abandonedFiles.add(albumArt);
                                        abandonedTracksForAlbumArtCounter++;
                                    }
                                }
                                if (abandonedTracksForAlbumArtCounter == file.listFiles().length) {
                                    ErrorLogger.log("Deleting empty directory " + file.getAbsolutePath());
                                    logMessage(String.format("Deleting empty dir: \"%s\"", file.getAbsolutePath()));
                                    abandonedFiles.add(file);
                                    dirEmptyCounter++;
                                }
                            }
                        }
                    }
                    // The same rule one level up: the top-level folder is marked when each of its
                    // entries was marked.
                    if (dirEmptyCounter == file.listFiles().length) {
                        ErrorLogger.log("Deleting empty directory " + file.getAbsolutePath());
                        logMessage(String.format("Deleting empty dir: \"%s\"", file.getAbsolutePath()));
                        abandonedFiles.add(file);
                    }
                } else {
                    // A top-level .m3u file survives only if its name without ".m3u" equals
                    // FileNames.toFileName of a selected playlist's name. The compared names are
                    // built from all selected playlists, whatever drive each is assigned to.
                    if (file.getName().toLowerCase(Locale.US).endsWith(".m3u")) {
                        String name = file.getName().replace(".m3u", "");
                        List playlistNames = new ArrayList();
                        for (Object playlist2 : playlists) {
                            Playlist p = (Playlist) playlist2;
                            playlistNames.add(FileNames.toFileName(p.name));
                        }
                        if (!playlistNames.contains(name)) {
                            logMessage(String.format("Deleting \"%s\"", file.getAbsolutePath()));
                            abandonedFiles.add(file);
                        }
                    } else if (file.getName().toLowerCase(Locale.US).endsWith(".plb")) {
                        logMessage(String.format("Deleting \"%s\"", file.getAbsolutePath()));
                        abandonedFiles.add(file);
                    } else if (file.getName().equalsIgnoreCase("tmp.tmp")) {
                        logMessage(String.format("Deleting \"%s\"", file.getAbsolutePath()));
                        abandonedFiles.add(file);
                    }
                }
            }
        }

        // On a writable SD card the deleted files are also removed from the MediaStore.
        boolean bWorkingWithSDCard = ISyncrApp.initialized && ExternalStorage.canWriteToSd(service, false, new ErrorLogger()) &&
                basePath.startsWith(ExternalStorage.getSdPath(service, new ErrorLogger()));

        if (bWorkingWithSDCard) {
            // lastUI starts 500 ms in the past, so the first item is normally reported right away.
            // After that, progress goes out at most about every 500 ms.
            long lastUI = System.currentTimeMillis() - 500L;
            HashSet newSelections = new HashSet();
            // The list is walked from last to first. Progress is reported as size - n: with 10
            // items, the first step reports 1 of 10 and the last reports 10 of 10.
            for (int n = abandonedFiles.size() - 1; n >= 0; n--) {
                SyncFileUtils.checkInterrupted(service);
                File currFile = (File) abandonedFiles.get(n);
                String selection = currFile.getAbsolutePath();
                if ((lastUI + 500L) < System.currentTimeMillis()) {
                    String currFileDisplay = currFile.getAbsolutePath();
                    currFileDisplay = currFileDisplay.replace(basePath, "");
                    SyncEventDispatcher.notifyPlaylistDriveItem(service, callbacks.hostInfo, drive, currFileDisplay, abandonedFiles.size() - n, abandonedFiles.size());
                    lastUI = System.currentTimeMillis();
                }
                boolean bSucceeded = FileUtils.deleteRecursively(service, currFile, false);
                if (bSucceeded) {
                    // Only paths whose deletion succeeded get their MediaStore rows removed.
                    newSelections.add(selection);
                }
            }
            Uri baseUri = MediaStore.Files.getContentUri("external");
            List selections = new ArrayList();
            for (Object newSelection : newSelections) {
                String selection = (String) newSelection;
                // Matches the deleted item itself and every MediaStore row stored under that
                // path as a folder.
                String newSelect = "(_data = " + DatabaseUtils.sqlEscapeString(selection)
                        + " OR _data LIKE " + DatabaseUtils.sqlEscapeString(selection + "/%") + ")";
                selections.add(newSelect);
            }
            // All selections go into one MediaStoreUpdater call made while holding
            // ISyncrApp.databaseLock. No call is made when nothing was deleted.
            if (selections.size() > 0) {
                synchronized (ISyncrApp.databaseLock) {
                    MediaStoreUpdater.deleteWithSelections(service, baseUri, selections);
                }
            }
            // Remove the sync folder itself if it is now empty.
            File[] files = subdirectory.listFiles();
            if (files != null && files.length == 0) {
                //noinspection ResultOfMethodCallIgnored
                subdirectory.delete();
            }
        } else {
            // Delete files using File.
            long lastUI = System.currentTimeMillis() - 500L;
            // Same reverse walk and progress reporting as the SD card branch, but each entry is
            // handed to SyncStorage.writeToStorage, and no MediaStore rows are touched.
            for (int n = abandonedFiles.size() - 1; n >= 0; n--) {
                SyncFileUtils.checkInterrupted(service);
                File currFile = (File) abandonedFiles.get(n);
                if ((lastUI + 500L) < System.currentTimeMillis()) {
                    String currFileDisplay = currFile.getAbsolutePath();
                    currFileDisplay = currFileDisplay.replace(basePath, "");
                    SyncEventDispatcher.notifyPlaylistDriveItem(service, callbacks.hostInfo, drive, currFileDisplay, abandonedFiles.size() - n, abandonedFiles.size());
                    lastUI = System.currentTimeMillis();
                }
                SyncStorage.writeToStorage(service, currFile);
            }
        }
    }

    /**
     * For playlists assigned to the destination drive, collects the tracks that are absent there
     * but present on the source, their album art, and the source copies of those playlists' files.
     * It then checks the space, copies or moves the tracks, copies the art, and deletes those
     * playlist files from the source. Both drives resolve Default to the default drive, and
     * nothing happens when they resolve to the same drive.
     */
    private void transferBetweenDrives(PlaylistSyncDrive sourceDrive, PlaylistSyncDrive destinationDrive, boolean tryFilesOnSourceDrive) throws CustomException, SyncOperation$RestartSyncException {
        if (sourceDrive == null || sourceDrive == PlaylistSyncDrive.Default) {
            sourceDrive = AppUtils.getDefaultDrive(service, scanResult);
        }
        PlaylistSyncDrive otherDrive = destinationDrive == null || destinationDrive == PlaylistSyncDrive.Default ? AppUtils.getDefaultDrive(service, scanResult) : destinationDrive;
        destinationDrive = otherDrive;
        if (destinationDrive != sourceDrive) {
            SyncEventDispatcher.notifyPlaylistDrive(service, callbacks.hostInfo, destinationDrive);
            HashSet filesOnSourceDriveToCopy = new HashSet();
            HashSet filesOnSourceDriveToLeave = new HashSet();
            HashSet filesOnSourceDriveToDuplicate = new HashSet();
            HashSet filesOnSourceDriveToMove = new HashSet();
            HashSet filesToDelete = new HashSet();
            HashSet artOnSourceDriveToCopy = new HashSet();
            HashSet playlistsToDeleteFromSourceDrive = new HashSet();

            for (Object playlist1 : playlists) {
                checkForInterrupt();
                Playlist playlist = (Playlist) playlist1;
                PlaylistSyncDrive drive = (PlaylistSyncDrive) playlistDrives.get(playlist);
                if (drive == null || drive == PlaylistSyncDrive.Default) {
                    drive = AppUtils.getDefaultDrive(service, scanResult);
                }
                // Only playlists assigned to the destination pull tracks across. Playlists on the
                // source drive only record tracks that must also stay there.
                if (drive == destinationDrive) {
                    List tracks = trackLister.getTracks(playlist, destinationDrive);
                    try {
                        for (Object aTrack : tracks) {
                            HostTrack track = (HostTrack) aTrack;
                            checkForInterrupt();
                            DiskStatus destStatus = track.resolveOnDisk(service, destinationDrive, getDriveFlag(destinationDrive), scanResult);
                            DiskStatus sourceStatus = track.resolveOnDisk(service, sourceDrive, getDriveFlag(sourceDrive), scanResult);
                            // A track is queued only when its destination status is anything but
                            // Yes and its source status is Yes. Tracks missing from both drives
                            // are left to the download step.
                            final boolean needToTransfer = destStatus.status != TrackOnDisk.Yes;
                            if (needToTransfer) {
                                boolean transferTrack = sourceStatus.status == TrackOnDisk.Yes;
                                if (transferTrack) {
                                    filesOnSourceDriveToCopy.add(track);
                                    File artFileOnSourceDrive = new File(SyncFileUtils.getAlbumArtPath(service, track, sourceDrive, scanResult));
                                    File artFileOnDestinationDrive = new File(SyncFileUtils.getAlbumArtPath(service, track, destinationDrive, scanResult));
                                    if (!artFileOnDestinationDrive.exists() && artFileOnSourceDrive.exists() && artFileOnSourceDrive.isFile()) {
                                        // Each art file is queued once per album. The first track
                                        // whose art path is new goes into filesToDelete, which the
                                        // art-copy loop below reads to rebuild both art paths.
                                        if (!artOnSourceDriveToCopy.contains(artFileOnSourceDrive.getAbsolutePath())) {
                                            artOnSourceDriveToCopy.add(artFileOnSourceDrive.getAbsolutePath());
                                            filesToDelete.add(track);
                                        }
                                    }
                                }
                            }
                        }

						/* Check for playlists to delete. */
                        File playlistOnSourceDrive = new File(SyncFileUtils.getPlaylistFilePath(service, playlist.name, sourceDrive, scanResult));
                        if (playlistOnSourceDrive.exists() && playlistOnSourceDrive.isFile()) {
                            if (!playlistsToDeleteFromSourceDrive.contains(playlistOnSourceDrive.getAbsolutePath())) {
                                playlistsToDeleteFromSourceDrive.add(playlistOnSourceDrive.getAbsolutePath());
                            }
                        }
                    } catch (SecurityException e) {
                        ErrorLogger.logException(e);
                    }
                } else { // Playlist wanted on the source drive
                    // When tryFilesOnSourceDrive is true, tracks of playlists assigned to the
                    // source are remembered, so they are copied rather than moved away from it.
                    if (drive == sourceDrive && tryFilesOnSourceDrive) {
                        filesOnSourceDriveToLeave.addAll(trackLister.getTracks(playlist, sourceDrive));
                    }
                }
            }

			/* Calculate minimum amount of space required on destination drive. */
            long neededSpace = 0l;
            // neededSpace sums the host sizes of all queued tracks plus the bytes of the queued
            // art. For example, two 4,000,000-byte tracks and one 50,000-byte art file need
            // 8,050,000 bytes. A track is moved only when tryFilesOnSourceDrive is true and no
            // source playlist keeps it; otherwise it is duplicated.
            for (Object aFilesOnSourceDriveToCopy : filesOnSourceDriveToCopy) {
                HostTrack track = (HostTrack) aFilesOnSourceDriveToCopy;
                neededSpace += track.sizeOnHost;
                if (tryFilesOnSourceDrive && !filesOnSourceDriveToLeave.contains(track)) {
                    filesOnSourceDriveToMove.add(track);
                } else {
                    filesOnSourceDriveToDuplicate.add(track);
                }
            }
            for (Object anArtOnSourceDriveToCopy : artOnSourceDriveToCopy) {
                String filename = (String) anArtOnSourceDriveToCopy;
                File artFile = new File(filename);
                if (artFile.exists()) {
                    neededSpace += artFile.length();
                }
            }
			/* Calculate available space on destination drive. */
            long availableSpace = getAvailableSpace(destinationDrive);
            String formatString = "Transfer size: %.2f GB.";
            String logMessage = String.format(formatString, (double) neededSpace / (1024 * 1024 * 1024));
            logMessage(logMessage);
            formatString = "Available space: %.2f GB.";
            logMessage = String.format(formatString, (double) availableSpace / (1024 * 1024 * 1024));
            logMessage(logMessage);

            // With tryFilesOnSourceDrive true, a shortage is only logged, and the copy loop below
            // stops once space runs out, leaving the remaining tracks on the source. With false,
            // CustomException (64, 6) is thrown before anything is copied.
            if (neededSpace > availableSpace) {

				/* Throw error, or only log it when files may stay on the source drive. */
                if (destinationDrive == PlaylistSyncDrive.Internal) {
                    String driveName = service.getString(StringIds.internal_storage);
                    String fmString = service.getString(StringIds.not_enough_space_to_transfer);
                    String errorString = String.format(fmString, driveName, (double) availableSpace / (1024 * 1024 * 1024),
                            (double) neededSpace / (1024 * 1024 * 1024));
                    if (tryFilesOnSourceDrive) {
                        logMessage(errorString);
                    } else {
                        throw new CustomException(errorString, 64, 6);
                    }
                } else {
                    String driveName = service.getString(StringIds.sd_card);
                    String errorString = service.getString(StringIds.not_enough_space_to_transfer);
                    errorString = String.format(errorString, driveName, (double) availableSpace / (1024 * 1024 * 1024),
                            (double) neededSpace / (1024 * 1024 * 1024));
                    if (tryFilesOnSourceDrive) {
                        logMessage(errorString);
                    } else {
                        throw new CustomException(errorString, 64, 6);
                    }
                }
            }
            // The progress total counts queued tracks plus queued art entries.
            int numFiles = filesOnSourceDriveToCopy.size() + filesToDelete.size();
            int currentFile = 1;
            String basePath = SyncFileUtils.getSyncDirectory(service, destinationDrive, scanResult);
            // Starts 1000 ms back so the first file is reported; later reports come at most every
            // 500 ms.
            long lastUI = System.currentTimeMillis() - 1000L;

            /* Copy files. */
            if (filesOnSourceDriveToCopy.size() > 0) {
                // Both drive flags are set true before any file changes, so later resolveOnDisk
                // calls for either drive receive true.
                setDriveFlag(sourceDrive, true);
                setDriveFlag(destinationDrive, true);
                for (Object aFilesOnSourceDriveToCopy : filesOnSourceDriveToCopy) {
                    HostTrack track = (HostTrack) aFilesOnSourceDriveToCopy;
                    // availableSpace drops by each track's host size, so the loop stops at the
                    // first track that no longer fits, and HashSet iteration order decides which
                    // tracks make it. For example, with 100 MB free and tracks of 60 MB and 50 MB,
                    // one of them is copied and the loop stops at the other.
                    if (availableSpace < track.sizeOnHost) {
                        break;
                    }
                    checkForInterrupt();
                    File sourceFile = new File(SyncFileUtils.getTrackFilePath(service, track, sourceDrive, scanResult));
                    File destinationFile = new File(SyncFileUtils.getTrackFilePath(service, track, destinationDrive, scanResult));
                    String currFileDisplay = destinationFile.getAbsolutePath();
                    currFileDisplay = currFileDisplay.replace(basePath, "");
                    if ((lastUI + 500) < System.currentTimeMillis()) {
                        SyncEventDispatcher.notifyPlaylistFile(service, callbacks.hostInfo, destinationDrive, 0, currFileDisplay, currentFile, numFiles);
                        lastUI = System.currentTimeMillis();
                    }
                    currentFile++;
                    if (filesOnSourceDriveToDuplicate.contains(track)) {
                        logMessage(String.format("Copying \"%s\" to \"%s\"", sourceFile.getAbsolutePath(), destinationFile.getAbsolutePath()));
                        copyFile(sourceFile, destinationFile, true);
                    } else if (filesOnSourceDriveToMove.contains(track)) {
                        logMessage(String.format("Moving \"%s\" to \"%s\"", sourceFile.getAbsolutePath(), destinationFile.getAbsolutePath()));
                        FileUtils.moveFileSimple(service, sourceFile, destinationFile);
                    }
                    availableSpace -= track.sizeOnHost;
                }
            }

            /*
            * Copy album art.
			 */
            for (Object aFilesToDelete : filesToDelete) {
                HostTrack track = (HostTrack) aFilesToDelete;
                checkForInterrupt();
                File sourceFile = new File(SyncFileUtils.getAlbumArtPath(service, track, sourceDrive, scanResult));
                File destinationFile = new File(SyncFileUtils.getAlbumArtPath(service, track, destinationDrive, scanResult));
                if (sourceFile.exists()) {
                    if (sourceFile.isFile()) {
                        // Art copying stops at the first file that does not fit in what the track
                        // loop left. After each copy, the destination file's length is deducted.
                        if (availableSpace < sourceFile.length()) {
                            break;
                        }
                        String currFileDisplay = destinationFile.getAbsolutePath();
                        currFileDisplay = currFileDisplay.replace(basePath, "");

                        if ((lastUI + 500) < System.currentTimeMillis()) {
                            SyncEventDispatcher.notifyPlaylistFile(service, callbacks.hostInfo, destinationDrive, 0, currFileDisplay, currentFile, numFiles);
                            lastUI = System.currentTimeMillis();
                        }

                        currentFile++;
                        logMessage(String.format("Copying \"%s\" to \"%s\"", sourceFile.getAbsolutePath(), destinationFile.getAbsolutePath()));
                        copyFile(sourceFile, destinationFile, true);
                        availableSpace -= destinationFile.length();
                    }
                }
            }

			/* Delete playlist files on source. */
            for (Object aPlaylistsToDeleteFromSourceDrive : playlistsToDeleteFromSourceDrive) {
                File playlistOnSourceDrive = new File((String) aPlaylistsToDeleteFromSourceDrive);
                if (playlistOnSourceDrive.exists()) {
                    logMessage(String.format("Deleting \"%s\"", playlistOnSourceDrive.getAbsolutePath()));
                    FileUtils.deleteFileOrDir(service, playlistOnSourceDrive);
                }
            }
        }
    }

    /**
     * Counts the unsynced tracks on each available drive.
     */
    private void countTracks() throws CustomException {
        ErrorLogger.log("Counting Tracks");
        // Reset to zero, then each present drive adds its count through getUnsyncedSize with
        // countSongs true. The returned sizes are not used.
        unsyncedTrackCount = 0;
        if (scanResult.isValid()) {
            getUnsyncedSize(PlaylistSyncDrive.Internal, true);
        }
        if (scanResult.isReady()) {
            getUnsyncedSize(PlaylistSyncDrive.SDCard, true);
        }
    }

    @SneakyThrows
    private void downloadSongs() {
        checkForInterrupt();
        final int maxNumberOfSyncThreads = 3;
        // memoryClass / 10 is capped at 3 and then raised to at least 3, so the pool always has 3
        // threads. For example, a 16 MB class gives min(3, 1) = 1, then max(1, 3) = 3.
        int numSyncThreads = Math.min(maxNumberOfSyncThreads, ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 10);
        // at least 3 threads
        numSyncThreads = Math.max(numSyncThreads, 3);
        ErrorLogger.log("Using " + numSyncThreads + " threads");

        SyncEventDispatcher.notifyReading(service, callbacks.hostInfo);
        boolean isSyncChecked = AppUtils.isSyncOnlyChecked(service);
        if (isSyncChecked) {
            logMessage("Sync checked.");
        }
        // Lite builds skip playlists beyond the 1000th processed one, and mark tracks after the
        // 100th in each playlist as LiteLimited.
        boolean isLite = !service.getResources().getBoolean(ResourceIdsIo.full_version);

        int totalActiveWorkers = 0;
        int playlistProcessCount = 0;
        for (Object playlist1 : playlists) {
            Playlist playlist = (Playlist) playlist1;
            PlaylistSyncDrive drive = (PlaylistSyncDrive) playlistDrives.get(playlist);
            if (drive == null || drive == PlaylistSyncDrive.Default) {
                drive = AppUtils.getDefaultDrive(service, scanResult);
            }
            // A playlist whose drive was not found by the scan is not processed and is reported as
            // FinishedWithErrors.
            boolean succcedQueryDrive = true;    // set to false if we fail to query the drive
            if (drive == PlaylistSyncDrive.Internal) {
                succcedQueryDrive = scanResult.isValid();
            } else if (drive == PlaylistSyncDrive.SDCard) {
                succcedQueryDrive = scanResult.isReady();
            }
            if (succcedQueryDrive) {

				/*
				* Need this to determine how many playlists we've processed
				*/
                playlistProcessCount++;

                checkForInterrupt();
                if (!isLite || playlistProcessCount <= 1000) {
                    ExecutorService workers = null;
                    List futures = null;
                    List syncCallbacks = null;
                    int workerIndex = 0;
                    // One writer per playlist. It is closed in the finally block, and when close()
                    // returns true a media scan of its finalFile follows.
                    PlaylistFileWriter playlistSyncSession = new PlaylistFileWriter(this);
					/*
					 * Set when a downloaded track is not found on disk.
					 */
                    boolean stateChanged = false;
						/*
						 * Submit track downloads.
						 */
                    try {
                        ErrorLogger.log("Attempting To Sync Playlist: " + playlist);
                        String formattedString = String.format("Downloading playlist \"%s\" to drive \"%s\"",
                                playlist.name, drive.name());
                        logMessage(formattedString);

                        workers = Executors.newFixedThreadPool(numSyncThreads);
                        futures = new ArrayList();
                        syncCallbacks = new ArrayList();
                        // Each slot gets its own copy of the host client. futures starts as
                        // numSyncThreads nulls, a null marking a free slot.
                        for (int i = 0; i < numSyncThreads; i++) {
                            syncCallbacks.add(callbacks.copy());
                            futures.add(null);
                        }
                        statusListener.onPlaylistStatus(playlist, PlaylistSyncStatus.InProgress);
                        playlistSyncSession.open(playlist, drive);
                        List tracks = trackLister.getTracks(playlist, drive);
                        int trackIndex = 0;
                        logMessage(String.format("Playlist \"%s\" has %d songs", playlist.name, tracks.size()));
                        for (Object aTrack : tracks) {
                            ++trackIndex;
                            HostTrack track = (HostTrack) aTrack;
                            // The status is resolved with flag false, before any worker has
                            // started on this track.
                            DiskStatus diskStatus = track.resolveOnDisk(service, drive, false,
                                    scanResult);
                            TrackOnDisk status = diskStatus.status;

                            if (!isLite || trackIndex <= 100) {
                                // Checked for each track. A cancel marks the playlist Scheduled
                                // and throws RestartSyncException; the catch below then cancels
                                // every slot and reports FinishedWithErrors before rethrowing.
                                if (statusListener.isCancelled()) {
                                    statusListener.onPlaylistStatus(playlist, PlaylistSyncStatus.Scheduled);
                                    throw new SyncOperation$RestartSyncException(this);
                                }

                                boolean shouldBeOnHost = !isSyncChecked || track.isVideo;
                                if (shouldBeOnHost) {
                                    boolean isAlreadyOnHost = status == TrackOnDisk.Yes;
                                    // A track already on disk is written into the playlist file
                                    // immediately, without a download.
                                    if (isAlreadyOnHost) {
                                        songsAlreadyOnDisk++;
                                        formattedString = String.format("Track \"%s - %s\" is already on disk.", track.fileName, track.title);
                                        logMessage(formattedString);
                                        playlistSyncSession.writeTrack(track);
                                    } else {
                                        // Only these five statuses are downloaded. Any other
                                        // status other than Yes is logged as not syncable and
                                        // counted in songsNotSynced.
                                        boolean isNotSynced = status == TrackOnDisk.No || status == TrackOnDisk.Scheduled || status == TrackOnDisk.LiteLimited || status == TrackOnDisk.DifferentSize || status == TrackOnDisk.Old;
                                        if (isNotSynced) {
                                            totalActiveWorkers++;
                                            songsAdded++;
                                            Future future = (Future) futures.get(workerIndex);
                                            // The slot is busy, so this blocks until the earlier
                                            // download ends. Its track goes into the playlist file
                                            // only if it now resolves as Yes with flag true;
                                            // otherwise the playlist finishes with errors. A
                                            // failed task rethrows its cause.
                                            if (future != null) {  // do not enter the first time through for each thread
                                                HostTrack returnedTrack;
                                                try {
                                                    returnedTrack = (HostTrack) future.get();
                                                } catch (ExecutionException e) {
                                                    throw e.getCause();
                                                }
                                                if (returnedTrack.resolveOnDisk(service, drive, true, scanResult).status == TrackOnDisk.Yes) {
                                                    ErrorLogger.log("media player needs to run because we downloaded a file");
                                                    playlistSyncSession.writeTrack(returnedTrack);
                                                    deleteTrackFile(returnedTrack, drive);
                                                } else {
                                                    stateChanged = true;
                                                    ErrorLogger.log("Track should be on disk but isn't.");
                                                }
                                                futures.set(workerIndex, null);
                                            }

                                            WifiSyncClient currentSyncCallback = (WifiSyncClient) syncCallbacks.get(workerIndex);
                                            // totalActiveWorkers hands the running count of
                                            // submitted downloads to the task, 1 for the first.
                                            futures.set(workerIndex,
                                                    workers.submit(new TrackDownloadTask(
                                                                    this,
                                                                    track,
                                                                    drive,
                                                                    workerIndex,
                                                                    currentSyncCallback,
                                                                    totalActiveWorkers)
                                                    )
                                            );

                                            workerIndex++;
                                            // With 3 slots the sequence is 0, 1, 2, 0 and so on,
                                            // so the fourth download waits for the first one.
                                            workerIndex %= numSyncThreads;
                                        } else {
                                            formattedString = String.format("Track \"%s - %s\" is not syncable. %s", track.fileName, track.title, status.toString());
                                            logMessage(formattedString);
                                            songsNotSynced++;
                                        }
                                    }
                                } else {
                                    formattedString = String.format("Track \"%s - %s\" is unchecked.", track.fileName, track.title);
                                    logMessage(formattedString);
                                    songsNotSynced++;
                                    // An unchecked track is recorded through putOnDisk with a
                                    // DiskStatus of Checked and 0L, and is counted as not synced.
                                    track.putOnDisk(service, new DiskStatus(TrackOnDisk.Checked, 0L), drive,
                                            scanResult);
                                }
                            } else {
                                // Past the lite limit, tracks not already on disk are recorded as
                                // LiteLimited. Tracks that are on disk are left alone and are not
                                // written to the playlist file.
                                if (status != TrackOnDisk.Yes) {
                                    formattedString = String.format("Track \"%s - %s\" is Lite Limited.", track.fileName, track.title);
                                    logMessage(formattedString);
                                    songsNotSynced++;
                                    track.putOnDisk(service, new DiskStatus(TrackOnDisk.LiteLimited, 0L), drive,
                                            scanResult);
                                }
                            }

                            // Every track is reported to the listener, whichever branch handled
                            // it.
                            statusListener.onSyncRequest(track);
                        }

						/*
						 * Process sync returns.
						 */
                        boolean allDone = true;
                        // Drains starting at the slot after the last submission, which holds the
                        // oldest pending download, and visits slots round-robin until every future
                        // is null. With no downloads submitted, all slots are null and one pass
                        // ends the loop.
                        do {
                            Future future = (Future) futures.get(workerIndex);
                            if (future != null) {
                                HostTrack returnedTrack;
                                try {
                                    returnedTrack = (HostTrack) future.get();
                                } catch (ExecutionException e) {
                                    ErrorLogger.logException(e);
                                    throw e.getCause();
                                }
                                boolean isAlreadyOnHost = returnedTrack.resolveOnDisk(service, drive, true, scanResult).status == TrackOnDisk.Yes;
                                if (isAlreadyOnHost) {
                                    ErrorLogger.log("media player needs to run because we downloaded a file");
                                    playlistSyncSession.writeTrack(returnedTrack);
                                    deleteTrackFile(returnedTrack, drive);
                                } else {
                                    stateChanged = true;
                                    ErrorLogger.log("Track should be on disk but isn't.");
                                }
                            }
                            futures.set(workerIndex, null);
                            workerIndex++;
                            workerIndex %= numSyncThreads;
							/*
							 * Keep going until every worker slot is empty.
							 */
                            allDone = true;
                            for (Object future1 : futures) {
                                allDone = future1 != null ? false : allDone;
                            }
                        } while (!allDone);
                        // stateChanged is set only when a downloaded track does not resolve as Yes
                        // afterwards.
                        if (stateChanged) {
                            ErrorLogger.log("Finished playlist with errors");
                            statusListener.onPlaylistStatus(playlist, PlaylistSyncStatus.FinishedWithErrors);
                        } else {
                            ErrorLogger.log("Finished playlist");
                            statusListener.onPlaylistStatus(playlist, PlaylistSyncStatus.FinishedWithNoErrors);
                        }
                    } catch (Throwable e) {
                        if (e instanceof Exception) {
                            ErrorLogger.logException((Exception) e);
                        } else {
                            ErrorLogger.log(String.valueOf(e));
                        }

                        if (futures != null) {
                            ErrorLogger.logWarning("Canceling all threads");
                            // Cancels each pending future with interruption, slot by slot,
                            // stopping once all slots are null.
                            do {
                                Future future = (Future) futures.get(workerIndex);
                                if (future != null) {
                                    future.cancel(true);
                                }
                                futures.set(workerIndex, null);
                                workerIndex++;
                                workerIndex %= numSyncThreads;
								/*
								 * Keep going until every worker slot is empty.
								 */
                                boolean allDone = true;
                                for (Object future1 : futures) {
                                    allDone = future1 != null ? false : allDone;
                                }

                                if (allDone) {
                                    break;
                                }
                            } while (true);
                        }

                        statusListener.onPlaylistStatus(playlist, PlaylistSyncStatus.FinishedWithErrors);

                        throw e;
                    } finally {
						/*
						 * Clean up.
						 */
                        if (workers != null) {
                            ErrorLogger.log("shutting down sync engine");
                            workers.shutdown();
                            workers.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                        }

                        if (playlistSyncSession.close()) {
                            FileUtils.scanMediaFile(service, playlistSyncSession.finalFile);
                            ErrorLogger.log("media player needs to run because we updated a playlist");
                        }
                    }
                } else {
                    // Reached only in lite builds once more than 1000 playlists have been
                    // processed.
                    String formattedString = String.format("Skipping playlist \"%s\" because of lite restrictions", playlist.name);
                    logMessage(formattedString);
                    statusListener.onPlaylistStatus(playlist, PlaylistSyncStatus.FinishedWithErrors);
                }
            } else {
                // could not query drive, mark as fail
                statusListener.onPlaylistStatus(playlist, PlaylistSyncStatus.FinishedWithErrors);
            }
        }
    }

    /**
     * Gets the album art from the server.
     */
    final void downloadAlbumArt(HostTrack track, PlaylistSyncDrive drive, WifiSyncClient callbacks, int currentRequest) throws CustomException {
        // Only podcasts trigger a request, and only when the track file does not yet exist on the
        // drive. The request goes through the client passed in, not this operation's own
        // callbacks.
        if (track.isPodcast) {
            boolean bHasFile = SyncFileUtils.trackFileExists(service, track, drive, scanResult);
            if (!bHasFile) {
                String formattedString = String.format("Retrieving album art for \"%s - %s\"", track.fileName, track.album);
                logMessage(formattedString);
                callbacks.syncTrack(track, drive, currentRequest);
            }
        }
    }

    private void deleteTrackFile(HostTrack track, PlaylistSyncDrive drive) throws CustomException {
        // Passes the finished track's local path to SyncStorage.sendFileToService, then requests a
        // media scan of that file. downloadSongs calls it only after the track has resolved as
        // Yes.
        String localTrackFile = SyncFileUtils.getTrackFilePath(service, track, drive, scanResult);
        SyncStorage.sendFileToService(service, localTrackFile);
        FileUtils.scanMediaFile(service, new File(localTrackFile));
    }

    /**
     * Returns the free bytes at the drive's sync folder as available blocks times block size. For
     * example, 500,000 blocks of 4,096 bytes give 2,048,000,000 bytes. The folder is created first
     * if missing, because StatFs needs an existing path. If StatFs rejects the path with
     * IllegalArgumentException, a CustomException (63, 9) names the folder and the drive.
     */
    private long getAvailableSpace(PlaylistSyncDrive drive) throws CustomException {
        if (drive == null || drive == PlaylistSyncDrive.Default) {
            drive = AppUtils.getDefaultDrive(service, scanResult);
        }
        String path = SyncFileUtils.getSyncDirectory(service, drive, scanResult);
        File fileOnDrive = new File(path);

        logMessage(String.format("Calculating available space at \"%s\"", fileOnDrive.getAbsolutePath()));
        if (!fileOnDrive.exists()) {
            logMessage("Doesn't exist, creating");
            fileOnDrive.mkdirs();
            if (fileOnDrive.exists()) {
                logMessage("Successfully created");
            } else {
                logMessage("Houston, we have a problem");
            }
        }

        long lAvailableSpace = 0;
        try {
            StatFs statistics = new StatFs(fileOnDrive.getAbsolutePath());
            long numBlocks = statistics.getAvailableBlocks();
            long blockSize = statistics.getBlockSize();
            // Both factors are long, so the product is computed in 64 bits.
            lAvailableSpace = numBlocks * blockSize;
        } catch (IllegalArgumentException e) {
            String driveName = drive == PlaylistSyncDrive.Internal ? service.getString(StringIds.internal_storage) : service.getString(StringIds.sd_card);
            String messageTemplate = service.getString(StringIds.storage_unavailable);
            String message = String.format(messageTemplate, fileOnDrive.getAbsolutePath(), driveName.toLowerCase());
            throw new CustomException(message, 63, 9);
        }
        return lAvailableSpace;
    }

    /**
     * Adds to freeSpace the size of each file exactly three levels below the sync folder (folder /
     * folder / file); files at other depths are not counted. For example, 1 GB free plus two 0.5
     * GB tracks gives 2 GB.
     */
    private long getPseudoAvailableSpace(long freeSpace, PlaylistSyncDrive drive) throws CustomException {
        long pseudoFreeSpace = freeSpace;
        String basePath = SyncFileUtils.getSyncDirectory(service, drive, scanResult);
        File subdirectory = new File(basePath);
        if (subdirectory.isDirectory()) {
            for (File file : subdirectory.listFiles()) {
                if (file.isDirectory()) {
                    for (File file1 : file.listFiles()) {
                        if (file1.isDirectory()) {
                            for (File file2 : file1.listFiles()) {
                                if (file2.isFile()) {
                                    pseudoFreeSpace += file2.length();
                                }
                            }
                        }
                    }
                }
            }
        }
        return pseudoFreeSpace;
    }

    /**
     * Sums the bytes still to download to a drive over the distinct tracks, keyed by trackKey, of
     * the playlists assigned to it. No and Scheduled add the full host size; DifferentSize and Old
     * add sizeOnHost minus the DiskStatus timestamp value; other statuses add nothing. For
     * example, No at 4,000,000 plus Old at 5,000,000 with 3,000,000 gives 6,000,000. With
     * countSongs true, the matching count is logged and added to unsyncedTrackCount. The drive
     * flag is reset to false at the end.
     */
    private long getUnsyncedSize(PlaylistSyncDrive drive, boolean countSongs) throws CustomException {

        long unsyncedSize = 0;
        boolean isSyncChecked = AppUtils.isSyncOnlyChecked(service);
        boolean isLite = !service.getResources().getBoolean(ResourceIdsIo.full_version);

        HashMap map = new HashMap();
        // Enumerate through all selected playlists and find the missing tracks
        for (Object playlist1 : playlists) {
            Playlist playlist = (Playlist) playlist1;
            PlaylistSyncDrive checkDrive = (PlaylistSyncDrive) playlistDrives.get(playlist);
            if (checkDrive == null || checkDrive == PlaylistSyncDrive.Default) {
                checkDrive = AppUtils.getDefaultDrive(service, scanResult);
            }
            if (checkDrive == drive) {
                int trackCount = 0;
                List tracks = trackLister.getTracks(playlist, drive);
                for (Object aTrack : tracks) {
                    HostTrack track = (HostTrack) aTrack;
                    // In lite builds each playlist adds at most 100 new tracks. Tracks already in
                    // the map from earlier playlists do not count toward the 100.
                    if (isLite && trackCount >= 100) {
                        break;
                    } else if (!isSyncChecked || track.isVideo) {
                        if (!map.containsKey(track.trackKey)) {
                            trackCount++;
                            map.put(track.trackKey, track);
                        }
                    }
                }
            }
        }
        int totalTrackCount = 0;
        for (Object o : map.values()) {
            HostTrack track = (HostTrack) o;
            DiskStatus diskStatus = track.resolveOnDisk(service, drive, getDriveFlag(drive), scanResult);
            TrackOnDisk status = diskStatus.status;

            switch (status) {
                case DifferentSize:
                case Old:
                    totalTrackCount++;
                    unsyncedSize = unsyncedSize + track.sizeOnHost - diskStatus.timestamp;
                    break;
                case No:
                case Scheduled:
                    totalTrackCount++;
                    unsyncedSize += track.sizeOnHost;
                    break;
            }
        }
        if (countSongs) {
            logMessage(String.format("Unsynced tracks for %s drive: %d", drive.name(), totalTrackCount));
            unsyncedTrackCount += totalTrackCount;
        }

        setDriveFlag(drive, false);
        return unsyncedSize;
    }

    /**
     * Uses the same distinct-track selection and lite cap as getUnsyncedSize, but sums every
     * track's host size, whether or not it is already on disk.
     */
    private long getSelectedPlaylistSize(PlaylistSyncDrive drive) throws CustomException {
        long result = 0;
        boolean isSyncChecked = AppUtils.isSyncOnlyChecked(service);
        boolean isLite = !service.getResources().getBoolean(ResourceIdsIo.full_version);

        HashMap map = new HashMap();
        // Collect the distinct tracks of the playlists on this drive
        for (Object playlist1 : playlists) {
            Playlist playlist = (Playlist) playlist1;
            PlaylistSyncDrive checkDrive = (PlaylistSyncDrive) playlistDrives.get(playlist);
            if (checkDrive == null || checkDrive == PlaylistSyncDrive.Default) {
                checkDrive = AppUtils.getDefaultDrive(service, scanResult);
            }
            if (checkDrive == drive) {
                int trackCount = 0;
                List tracks = trackLister.getTracks(playlist, drive);
                for (Object aTrack : tracks) {
                    HostTrack track = (HostTrack) aTrack;
                    if (isLite && trackCount >= 100) {
                        break;
                    } else if (!isSyncChecked || track.isVideo) {
                        if (!map.containsKey(track.trackKey)) {
                            trackCount++;
                            map.put(track.trackKey, track);
                        }
                    }
                }
            }
        }
        for (Object o : map.values()) {
            HostTrack track = (HostTrack) o;
            result += track.sizeOnHost;
        }
        return result;
    }

    /**
     * Copies unless overwrite is false and the destination already exists with the source's
     * length. Every call in this class passes true, so those calls always copy.
     */
    void copyFile(File srcFile, File destFile, boolean overwrite) {
        boolean destSizeIsTheSame = false;
        if (destFile.exists()) {
            destSizeIsTheSame = destFile.length() == srcFile.length();
        }
        if (overwrite || !destFile.exists() || !destSizeIsTheSame) {
            FileUtils.copyFile(service, srcFile.getAbsolutePath(), destFile.getAbsolutePath());
        }
    }

    /**
     * Resolves Default to the default drive and returns its flag, storing false first if the drive
     * has no entry yet.
     */
    private boolean getDriveFlag(PlaylistSyncDrive drive) {

        if (drive == null || drive == PlaylistSyncDrive.Default) {
            drive = AppUtils.getDefaultDrive(service, scanResult);
        }

        // make sure that we have a key
        if (!driveFlags.containsKey(drive)) {
            driveFlags.put(drive, false);
        }

        Boolean flag = (Boolean) driveFlags.get(drive);
        return flag;
    }

    private void setDriveFlag(PlaylistSyncDrive drive, Boolean flag) {

        // Resolves Default the same way as getDriveFlag, so Default and the default drive share
        // one entry.
        if (drive == null || drive == PlaylistSyncDrive.Default) {
            drive = AppUtils.getDefaultDrive(service, scanResult);
        }

        // replace any existing value
        if (driveFlags.containsKey(drive)) {
            driveFlags.remove(drive);
        }
        driveFlags.put(drive, flag);
    }

    /**
     * A user cancel is checked before a thread interrupt and wins over it. isInterrupted does not
     * clear the interrupt status, so later blocking calls still see it.
     */
    private void checkForInterrupt() throws CustomException, SyncOperation$RestartSyncException {
        if (statusListener.isCancelled()) {
            throw new SyncOperation$RestartSyncException(this);
        }
        Thread.yield();
        if (Thread.currentThread().isInterrupted()) {
            throw new CustomException(service.getString(StringIds.sync_interrupted), 10, 4);
        }
    }

    /**
     * Writes to both the error log and the progress log. Only usable once sync() has created
     * progressListener.
     */
    void logMessage(String message) {
        ErrorLogger.log(message);
        progressListener.append(message);
    }

}
