/*
 * Runs the background sync pass for a music library: license checks, rewriting per-storage file
 * lists, a Wi-Fi file scan, an optional tag rescan, importing ratings and play data into
 * TrackDatabase and MediaStore, and rebuilding smart playlists. performSync runs these steps in a
 * fixed order and calls checkNotScanning between them, so a running media scan aborts the pass
 * through MediaScannerRunningError. Play and skip events come in through onTrackPlayed, which
 * updates counters and then rebuilds only the smart playlists whose rules or limit depend on the
 * changed fields. Static flags, shared by every caller, record which one-time checks have run and
 * whether file lists need rewriting. TrackDatabase.acquire and release bracket TrackDatabase
 * access, and MediaStore calls run under ISyncrApp.databaseLock.
 */
package com.valrezo.iSyncr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.valrezo.iSyncr.WiFi.FileListXmlWriter;
import com.valrezo.iSyncr.WiFi.SettingsStore;
import com.valrezo.iSyncr.WiFi.SyncFileUtils;
import com.valrezo.mediaWidget.RatingsSync;
import com.valrezo.shared.Track;
import com.valrezo.shared.TrackInfo;
import com.valrezo.tools.ScanResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Has only static members, so the flags below are shared by every caller in the process.
 */
public class MediaSyncer {
    /**
     * Set to false once updateFilePaths finishes in a pass, and back to true only when performSync
     * completes every step. A pass that a media scan aborts after that point leaves it false, so
     * the next pass skips rewriting the file lists. If updateFilePaths throws, the flag stays true
     * and the rewrite is tried again.
     */
    private static boolean updateFilesPending = true;
    /**
     * Set only after runInitialCheck returns normally. A MountedException or any other exception
     * leaves it false, so runPeriodicTasks tries again on its next call.
     */
    private static boolean initialSyncDone = false;
    /**
     * Follows the same rule for runSecondaryCheck: it becomes true only after a normal return, so
     * a failed check is tried again on the next call.
     */
    private static boolean secondarySyncDone = false;
    /**
     * Build.VERSION.SDK holds the API level as a string. Parsing it and comparing it with 8 limits
     * the podcast and bookmark columns that mergeTrackValues writes to API level 8 and later.
     */
    private static final boolean isFroyoOrLater = Float.valueOf(Build.VERSION.SDK).floatValue() >= 8;

    /**
     * Throws MediaScannerRunningError while MediaScanner reports a scan. Otherwise it yields the
     * thread, so other work can run before the next step.
     */
    public static void checkNotScanning() throws MediaScannerRunningError {
        if (MediaScanner.isMediaScanning()) {
            throw new MediaScannerRunningError();
        } else {
            Thread.yield();
        }
    }

    /**
     * Runs only the license and expiry checks and discards any exception.
     */
    public static void syncSafely(Context context) {
        try {
            runPeriodicTasks(context);
        } catch (Exception e) {
        }

    }

    /**
     * Entry point for a full pass; why is passed on to syncPlaylistsFromStore. Each step has its
     * own try block, so a failure is logged and the pass moves on. A MediaScannerRunningError from
     * any checkNotScanning call ends the pass at once.
     */
    public static void performSync(Context context, String why) throws IOException {
        // Waits half a second before starting on devices where DeviceCapabilities asks for it. An
        // interrupt is logged and the pass continues.
        if (com.valrezo.tools.DeviceCapabilities.needsStartupDelay()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                ErrorLogger.logException(e);
            }
        }

        try {
            checkNotScanning();

            try {
                runPeriodicTasks(context);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            checkNotScanning();

            try {
                if (updateFilesPending) {
                    updateFilePaths(context);
                    updateFilesPending = false;
                }
            } catch (Exception exFilePathUpdate) {
            }

            checkNotScanning();
            // The Wi-Fi file scan runs only after the app is initialized and when canWriteToSd
            // allows writing; canWriteToSd gets its own ErrorLogger for reporting.
            if (ISyncrApp.initialized && com.valrezo.tools.ExternalStorage.canWriteToSd(context, true, new ErrorLogger())) {
                try {
                    runWifiSync(context);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            checkNotScanning();

            try {
                // The tag rescan of external audio runs only when isFixupAac allows it. It holds
                // databaseLock so it cannot overlap the other MediaStore updates in this class.
                if (AppUtils.isFixupAac(context)) {
                    synchronized (ISyncrApp.databaseLock) {
                        com.valrezo.tools.Database.MediaStoreUpdater.scanMediaTags(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            checkNotScanning();

            try {
                syncPlaylistsFromStore(context, why);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            checkNotScanning();

            try {
                // Mode 0 rebuilds every smart playlist, clears the MediaCounter caches and drops
                // rows whose files are no longer cached.
                syncSmartPlaylists(context, 0);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            checkNotScanning();

            try {
                MediaCounter.handleStorageMounted(context);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            // Reached only when every step ran without a scanner abort, so the next pass rewrites
            // the file lists again.
            updateFilesPending = true;
        } catch (MediaScannerRunningError e) {
            // A scanner abort returns without rethrowing. The notification is cancelled only if
            // the scan has already finished, so it stays visible while a scan still runs. Both
            // branches return, so the cancel at the end of the method is not reached.
            if (!MediaScanner.isMediaScanning()) {
                SyncNotifier.cancelNotification(context);
                return;
            }
            return;
        } catch (Throwable e) {
            if (!MediaScanner.isMediaScanning()) {
                SyncNotifier.cancelNotification(context);
            }
            throw e;
        }

        // After a normal pass the notification is cancelled, unless a scan has started in the
        // meantime.
        if (MediaScanner.isMediaScanning()) {
            return;
        }
        SyncNotifier.cancelNotification(context);
    }

    /**
     * Scans the SD card through MusicFileScanner. An IOException goes up to performSync, which
     * logs it.
     */
    private static void runWifiSync(Context context) throws IOException {
        MusicFileScanner mfm = new MusicFileScanner();
        mfm.scanSdCard(context);
    }

    /**
     * Rewrites the file list for every configured storage first. Then, once the app is
     * initialized, it rewrites the list for each detected volume that is not configured. Example:
     * configured [A] and detected [A, B] give updateFilesXml(A, false) and updateFilesXml(B,
     * true).
     */
    private static void updateFilePaths(Context context) {
        ErrorLogger.logMessage("Updating files");
        ScanResult scanResult = StorageConfig.loadStorage(context);
        ArrayList<String> presentStorages = new ArrayList();
        if (scanResult.paths != null && scanResult.paths.length > 0) {
            String[] with = scanResult.paths;
            int count = scanResult.paths.length;

            for (int idx = 0; idx < count; ++idx) {
                String path = with[idx];
                presentStorages.add(path);
                updateFilesXml(context, path, false);
            }
        }

        if (ISyncrApp.initialized) {
            String[] volumePaths = com.valrezo.tools.StorageVolumeScanner.getVolumesWithLog(context, new ErrorLogger()).paths;
            int count = volumePaths.length;

            for (int idx = 0; idx < count; ++idx) {
                String path = volumePaths[idx];
                if (!presentStorages.contains(path)) {
                    updateFilesXml(context, path, true);
                }
            }
        }

    }

    /**
     * Rebuilds the file-list XML for one storage root from what is on disk. With forceTwo false
     * the target is files.xml under the root's syncr folder. With forceTwo true it is files2.xml
     * under the configured storage summary path, and nothing happens if that configuration is not
     * ready. Settings and the sync folder are still read from the root passed in.
     */
    private static void updateFilesXml(Context context, String with, boolean forceTwo) {
        File fOriginal = new File(with + File.separator + "syncr" + File.separator + "files.xml");
        if (forceTwo) {
            ScanResult scanResult = StorageConfig.loadStorage(context);
            if (scanResult.ready) {
                fOriginal = new File(scanResult.summary + File.separator + "syncr" + File.separator + "files2.xml");
            } else {
                return;
            }
        }

        SettingsStore setting = new SettingsStore(context, with);
        String syncFolderName = setting.getSyncFolderName();
        // "NOTSET" means no sync folder is chosen for this root. In that case the XML file is
        // deleted and nothing is rebuilt.
        if (!syncFolderName.equals("NOTSET")) {
            File folderToSync = new File(with + File.separator + syncFolderName);
            ArrayList<File> toSyncFiles = new ArrayList();
            collectFiles(folderToSync, toSyncFiles);
            ErrorLogger.logMessage("Spending Time To Update File Paths = " + toSyncFiles.size());
            // The old list is deleted before ensureXmlFile runs with true. If it then reports no
            // valid file, the method only logs and leaves no list in place.
            fOriginal.delete();
            if (!com.valrezo.tools.FileUtils.ensureXmlFile(context, fOriginal, syncFolderName, true)) {
                ErrorLogger.logMessage("No valid file available");
            } else {
                // Output goes to a sibling .tmp file, so the original stays whole until parsing
                // succeeds.
                File fOutput = new File(fOriginal.getAbsoluteFile() + ".tmp");

                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    FileListXmlWriter fileListXmlReader = new FileListXmlWriter(context, syncFolderName, folderToSync, fOutput, toSyncFiles);
                    // The parser reads the original list. FileListXmlWriter, which holds the files
                    // found on disk, writes the merged result to the .tmp file as it handles the
                    // parse events.
                    spf.newSAXParser().parse(fOriginal, fileListXmlReader);
                    // The swap happens only if the writer reports success and the .tmp file passes
                    // ensureXmlFile with false. The original is then replaced and
                    // SyncStorage.requestCopy is called with 1. If either check fails, the .tmp
                    // file stays and the original is kept.
                    if (fileListXmlReader.isSucceeded() && com.valrezo.tools.FileUtils.ensureXmlFile(context, fOutput, syncFolderName, false)) {
                        fOriginal.delete();
                        com.valrezo.tools.FileUtils.moveFileSimple(context, fOutput, fOriginal);
                        SyncStorage.requestCopy(context, fOriginal, 1);
                    }

                    ErrorLogger.logMessage("Updated File");
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    // A parse or I/O error is logged and the original list is deleted, so this
                    // root has no list until a later rewrite succeeds.
                    fOriginal.delete();
                }

            }
        } else {
            fOriginal.delete();
        }
    }

    /**
     * Walks the tree depth-first and adds every regular file under curFile to files. A directory
     * named n7p_art, in any letter case, is skipped with all its contents. listFiles returns null
     * for a non-directory or on an I/O error, and then nothing is added.
     */
    private static void collectFiles(File curFile, ArrayList<File> files) {
        if (curFile != null && !curFile.getName().equalsIgnoreCase("n7p_art")) {
            File[] listOfFiles = curFile.listFiles();
            if (listOfFiles != null && listOfFiles.length >= 0) {
                List<File> fileFolders = new ArrayList();
                File[] entries = listOfFiles;
                int count = listOfFiles.length;

                for (int idx = 0; idx < count; ++idx) {
                    File file = entries[idx];
                    if (file != null) {
                        if (file.isDirectory()) {
                            fileFolders.add(file);
                        } else {
                            files.add(file);
                        }
                    }
                }

                // Subfolders are collected first and walked afterwards, so a folder's own files
                // come before its subfolders' files in the list.
                if (fileFolders.size() > 0) {
                    Iterator folderIterator = fileFolders.iterator();

                    while (folderIterator.hasNext()) {
                        File folder = (File) folderIterator.next();
                        collectFiles(folder, files);
                    }
                }

            }
        }
    }

    /**
     * The expiry check comes first. Unless the skipExpiryCheck resource is true, handleExpired
     * runs when isNeverPlayed holds and the span below has passed since the last play date, and no
     * license check is tried. Otherwise the initial and secondary checks each run until they
     * succeed once in this process.
     */
    private static void runPeriodicTasks(Context context) {
        // Fourteen days after the last play date
        if (!context.getResources().getBoolean(ResourceIdsIo.skipExpiryCheck) && AppUtils.isNeverPlayed(context) && 1209600000L + AppUtils.getLastPlayDate(context) < System.currentTimeMillis()) {
            // Example: with a last play date t and a current time of t plus 15 days, t plus
            // 1,209,600,000 ms is less than now, so this branch runs.
            LicenseChecker checker = new LicenseChecker();
            checker.handleExpired();
        } else {
            // The inner catch swallows a MountedException and the outer catch swallows any other
            // exception; both leave initialSyncDone false.
            if (!initialSyncDone) {
                try {
                    try {
                        (new LicenseChecker()).runInitialCheck(false);
                        initialSyncDone = true;
                    } catch (MountedException e) {
                    }
                } catch (Exception e) {
                }
            }

            if (!secondarySyncDone) {
                try {
                    (new LicenseChecker()).runSecondaryCheck(false);
                    secondarySyncDone = true;
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Rebuilds only the smart playlists that rating changes affect (mode 1). A running scan makes
     * it return quietly.
     */
    public static void refreshAll(Context context) throws IOException, ParserConfigurationException, SAXException {
        try {
            syncSmartPlaylists(context, 1);
        } catch (MediaScannerRunningError e) {
        }

    }

    /**
     * Records one play or skip for objTrack, then refreshes the smart playlists that depend on
     * that kind of event: mode 3 for skips, mode 2 for plays. A running scan is logged instead of
     * thrown.
     */
    public static void onTrackPlayed(Context context, Track objTrack, int playedInc, boolean skip, Long nowDate) throws IOException, ParserConfigurationException, SAXException {
        try {
            updateTrackStats(context, objTrack, skip, playedInc, nowDate);
            if (skip) {
                syncSmartPlaylists(context, 3);
            } else {
                syncSmartPlaylists(context, 2);
            }
        } catch (MediaScannerRunningError e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Loads all smart playlists, drops the ones the mode cannot affect, and applies the rest. Mode
     * values are 0 for a full rebuild, 1 for a rating change, 2 for a play and 3 for a skip.
     * Nothing is applied when no playlist is stored or none survives the filter.
     */
    private static void syncSmartPlaylists(Context context, int mode) throws MediaScannerRunningError, IOException, ParserConfigurationException, SAXException {
        checkNotScanning();
        List<SmartPlaylist> playlists = new ArrayList();
        LiveListsStore.loadPlaylists(context, playlists);
        checkNotScanning();
        if (playlists.size() > 0) {
            filterRulesByType(playlists, mode);
            if (playlists.size() > 0) {
                applyPlaylistRules(context, playlists, mode);
            }
        }

    }

    /**
     * Reads the current counters for the track's resolved path and writes the increased values
     * with the event time. A skip adds one to _skipcount and sets _skippedDate. An increaseBy
     * above zero is added to _playcount and sets _playedDate. Both can apply in one call. Example:
     * a stored _playcount of 4 with increaseBy 2 writes 6. Any exception is discarded, and the
     * lock is always released.
     */
    public static void updateTrackStats(Context context, Track trackData, boolean isSkip, int increaseBy, Long nowDate) {
        TrackDatabase.acquire();

        try {
            // resolveSongPath turns title, artist, album and path into the value matched against
            // the _path column. Every read and write below uses it.
            final String targetTrack = MediaCounter.resolveSongPath(context, trackData.getTrackTitle(), trackData.getArtist(), trackData.getAlbum(), trackData.getSongPath());
            ContentValues newValues = new ContentValues();
            if (isSkip) {
                String[] columns = new String[]{"_skipcount"};
                // A missing row or a null cursor leaves the counter at zero, so the first skip
                // writes 1.
                Long counter = 0L;
                Cursor cursor = TrackDatabase.querySongs(context, columns, "_path = " + DatabaseUtils.sqlEscapeString(targetTrack));
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            counter = cursor.getLong(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                newValues.put("_skipcount", counter + 1L);
                newValues.put("_skippedDate", nowDate);
            }

            if (increaseBy > 0) {
                String[] columns = new String[]{"_playcount"};
                Long counter = 0L;
                Cursor cursor = TrackDatabase.querySongs(context, columns, "_path = " + DatabaseUtils.sqlEscapeString(targetTrack));
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            counter = cursor.getLong(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                newValues.put("_playcount", counter + increaseBy);
                newValues.put("_playedDate", nowDate);
            }

            // When updateSongWhere reports that no row was updated, the identity columns are added
            // so updateSong receives a full row for this path.
            if (!TrackDatabase.updateSongWhere(context, targetTrack, newValues)) {
                newValues.put("_path", targetTrack);
                newValues.put("_name", trackData.getTrackTitle());
                newValues.put("_artist", trackData.getArtist());
                newValues.put("_album", trackData.getAlbum());
                TrackDatabase.updateSong(context, newValues);
            }
        } catch (Exception e) {
        } finally {
            TrackDatabase.release();
        }
    }

    /**
     * For each smart playlist, collects the matching tracks from TrackDatabase, trims them to the
     * playlist's limit and writes the members, all while holding the TrackDatabase lock. OR rules
     * and required rules run as two separate queries, and their results are combined in memory.
     * Mode 0 also clears the MediaCounter caches first and prunes tracks that are no longer
     * present.
     */
    private static void applyPlaylistRules(Context context, List<SmartPlaylist> playlists, int updateMode) throws MediaScannerRunningError {
        if (updateMode == 0) {
            MediaCounter.clearCaches();
        }

        checkNotScanning();
        TrackDatabase.acquire();

        try {
            Iterator playlistIterator = playlists.iterator();

            while (playlistIterator.hasNext()) {
                SmartPlaylist sp = (SmartPlaylist) playlistIterator.next();
                // Each key is a row built from the path and the limitBy value, mapped to a row
                // built from the path and the sort values. The TreeMap keeps keys in SortableRow
                // order, and a key that compares equal to an existing one replaces that entry.
                Map<SortableRow, SortableRow> foundRows = new TreeMap();
                List<FilterRule> rules = sp.rules;
                List<FilterRule> required = new ArrayList();
                List<FilterRule> orable = new ArrayList();
                Iterator match = rules.iterator();

                while (match.hasNext()) {
                    FilterRule r = (FilterRule) match.next();
                    // Non-required rules are added at the front, so their order in the OR clause
                    // is reversed; this does not change which rows match.
                    if (r.required) {
                        required.add(r);
                    } else {
                        orable.add(0, r);
                    }
                }

                String sort = TrackDatabase.toColumnName(sp.sortBy);
                int sortType = TrackDatabase.getColumnType(sort);
                boolean sortAscending = sp.ascending;
                String limit = TrackDatabase.toColumnName(sp.limitBy);
                int limitType = TrackDatabase.getColumnType(limit);
                boolean limitByIsNotText = TrackDatabase.isRegularSortKey(sp.limitBy);
                // Column positions are fixed: 0 is the path, 1 the limit column, 2 the sort
                // column, 3 and 4 the artist, and 5 the track number. The cursor reads below
                // depend on this order.
                String[] cols = new String[]{"_path", limit, sort, "_artist", "_artist", "_trackNumber"};
                int orSize = orable.size();
                Iterator ruleIterator;
                FilterRule r;
                Cursor cur;
                if (orSize > 0) {
                    String where = "";
                    int index = 0;

                    ruleIterator = orable.iterator();

                    while (ruleIterator.hasNext()) {
                        r = (FilterRule) ruleIterator.next();
                        where = where + TrackDatabase.toColumnName(r.field);
                        // Each rule becomes one comparison against an escaped value. For contains
                        // and doesNotContain, the value is wrapped in % on both sides, and any %
                        // inside it becomes _, so it matches one character instead of acting as a
                        // wildcard. Example: the value 50% gives the pattern '%50_%'.
                        if (r.operation.equals("contains")) {
                            where = where + " LIKE " + DatabaseUtils.sqlEscapeString("%" + r.value.replace("%", "_") + "%");
                        } else if (r.operation.equals("isNot")) {
                            where = where + " != " + DatabaseUtils.sqlEscapeString(r.value);
                        } else if (r.operation.equals("is")) {
                            where = where + " = " + DatabaseUtils.sqlEscapeString(r.value);
                        } else if (r.operation.equals("isGreater")) {
                            where = where + " > " + DatabaseUtils.sqlEscapeString(r.value);
                        } else if (r.operation.equals("isLess")) {
                            where = where + " < " + DatabaseUtils.sqlEscapeString(r.value);
                        } else if (r.operation.equals("doesNotContain")) {
                            where = where + " NOT LIKE " + DatabaseUtils.sqlEscapeString("%" + r.value.replace("%", "_") + "%");
                        } else if (r.operation.equals("between")) {
                            // between expects exactly one hyphen; 1990-1999 gives BETWEEN '1990'
                            // AND '1999'. Any other shape adds IN (), which in SQLite matches no
                            // row, so that OR term adds nothing. A negative bound also splits into
                            // more than two parts and falls into this case.
                            String[] spl = r.value.split("-");
                            if (spl.length != 2) {
                                where = where + " IN ()";
                            } else {
                                String vLow = spl[0];
                                String vHigh = spl[1];
                                where = where + " BETWEEN " + DatabaseUtils.sqlEscapeString(vLow) + " AND " + DatabaseUtils.sqlEscapeString(vHigh);
                            }
                        }

                        // Terms are joined with OR, so a row needs to meet only one of these
                        // rules.
                        if (index + 1 < orSize) {
                            where = where + " OR ";
                        }

                        ++index;
                    }

                    cur = TrackDatabase.querySongs(context, cols, where);
                    if (cur != null) {
                        try {
                            List<Boolean> which = new ArrayList();
                            // These lists pass one Boolean per value to SortableRow. The limit key
                            // gets limitByIsNotText. The data row gets sortAscending for its sort
                            // value and true for each of its three other values.
                            which.add(limitByIsNotText);
                            List<Boolean> any = new ArrayList();
                            any.add(sortAscending);
                            any.add(true);
                            any.add(true);
                            any.add(true);
                            if (cur.moveToFirst()) {
                                do {
                                    String path = cur.getString(0);
                                    List o = new ArrayList();
                                    // getColumnType types 1, 2 and 3 are read with getLong, and
                                    // any other type with getString. So the limit value compares
                                    // either as a number or as text.
                                    switch (limitType) {
                                        case 1:
                                        case 2:
                                        case 3:
                                            o.add(cur.getLong(1));
                                            break;
                                        default:
                                            o.add(cur.getString(1));
                                    }

                                    SortableRow rankedPath = new SortableRow(path, o, which);
                                    List sortObjs = new ArrayList();
                                    switch (sortType) {
                                        case 1:
                                        case 2:
                                        case 3:
                                            sortObjs.add(cur.getLong(2));
                                            break;
                                        default:
                                            sortObjs.add(cur.getString(2));
                                    }

                                    sortObjs.add(cur.getString(3));
                                    sortObjs.add(cur.getString(4));
                                    sortObjs.add(cur.getLong(5));
                                    SortableRow rankedData = new SortableRow(path, sortObjs, any);
                                    foundRows.put(rankedPath, rankedData);
                                } while (cur.moveToNext());
                            }
                        } finally {
                            cur.close();
                        }
                    }
                }

                // Required rules are joined with AND in a second query. With no OR rules, its rows
                // fill foundRows directly. With OR rules, its rows only decide which OR matches
                // survive.
                int requiredSize = required.size();
                if (requiredSize > 0) {
                    String where = "";
                    int index = 0;

                    ruleIterator = required.iterator();

                    // The outer loop always ends at the break after one iteration; it only groups
                    // the query with the where clause built inside it.
                    while (true) {
                        while (ruleIterator.hasNext()) {
                            r = (FilterRule) ruleIterator.next();
                            where = where + TrackDatabase.toColumnName(r.field);
                            if (r.operation.equals("contains")) {
                                where = where + " LIKE " + DatabaseUtils.sqlEscapeString("%" + r.value.replace("%", "_") + "%");
                            } else if (r.operation.equals("is")) {
                                where = where + " = " + DatabaseUtils.sqlEscapeString(r.value);
                            } else if (r.operation.equals("isNot")) {
                                where = where + " != " + DatabaseUtils.sqlEscapeString(r.value);
                            } else if (r.operation.equals("isGreater")) {
                                where = where + " > " + DatabaseUtils.sqlEscapeString(r.value);
                            } else if (r.operation.equals("isLess")) {
                                where = where + " < " + DatabaseUtils.sqlEscapeString(r.value);
                            } else if (r.operation.equals("doesNotContain")) {
                                where = where + " NOT LIKE " + DatabaseUtils.sqlEscapeString("%" + r.value.replace("%", "_") + "%");
                            } else if (r.operation.equals("between")) {
                                // A malformed between range adds NOT IN (), which in SQLite
                                // matches every row, so that rule does not narrow the required
                                // set.
                                String[] spl = r.value.split("-");
                                if (spl.length != 2) {
                                    where = where + " NOT IN ()";
                                } else {
                                    String vLow = spl[0];
                                    String vHigh = spl[1];
                                    where = where + " BETWEEN " + DatabaseUtils.sqlEscapeString(vLow) + " AND " + DatabaseUtils.sqlEscapeString(vHigh);
                                }
                            }

                            if (index + 1 < requiredSize) {
                                where = where + " AND ";
                            }

                            ++index;
                        }

                        cur = TrackDatabase.querySongs(context, cols, where);
                        if (cur != null) {
                            try {
                                List<SortableRow> containerFoundRows = new ArrayList();
                                List<Boolean> which = new ArrayList();
                                which.add(limitByIsNotText);
                                List<Boolean> any = new ArrayList();
                                any.add(sortAscending);
                                any.add(true);
                                any.add(true);
                                any.add(true);
                                if (cur.moveToFirst()) {
                                    while (true) {
                                        String path = cur.getString(0);
                                        List rankedPathObjects = new ArrayList();
                                        switch (limitType) {
                                            case 1:
                                            case 2:
                                            case 3:
                                                rankedPathObjects.add(cur.getLong(1));
                                                break;
                                            default:
                                                rankedPathObjects.add(cur.getString(1));
                                        }

                                        SortableRow rankedPath = new SortableRow(path, rankedPathObjects, which);
                                        // In the intersection case only the limit key is kept,
                                        // because the data row already exists in foundRows from
                                        // the OR query.
                                        if (orSize <= 0) {
                                            List sortObjs = new ArrayList();
                                            switch (sortType) {
                                                case 1:
                                                case 2:
                                                case 3:
                                                    sortObjs.add(cur.getLong(2));
                                                    break;
                                                default:
                                                    sortObjs.add(cur.getString(2));
                                            }

                                            sortObjs.add(cur.getString(3));
                                            sortObjs.add(cur.getString(4));
                                            sortObjs.add(cur.getLong(5));
                                            SortableRow rankedData = new SortableRow(path, sortObjs, any);
                                            foundRows.put(rankedPath, rankedData);
                                        } else {
                                            containerFoundRows.add(rankedPath);
                                        }

                                        if (!cur.moveToNext()) {
                                            // Keep only the rows that also satisfy every required rule
                                            if (orSize > 0) {
                                                // binarySearch needs the list sorted in the same
                                                // order it compares with, so the sort must come
                                                // before the loop. Keys of foundRows with no equal
                                                // required row are removed. Iterating a copy of the
                                                // key set allows entries to be removed from
                                                // foundRows during the loop.
                                                Collections.sort(containerFoundRows);
                                                Set foundRowsCopy = new HashSet(foundRows.keySet());
                                                Iterator copyIterator = foundRowsCopy.iterator();

                                                while (copyIterator.hasNext()) {
                                                    SortableRow sr = (SortableRow) copyIterator.next();
                                                    int key = Collections.binarySearch(containerFoundRows, sr);
                                                    if (key < 0) {
                                                        foundRows.remove(sr);
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }
                                } else if (orSize > 0) {
                                    foundRows.clear();
                                }
                            } finally {
                                cur.close();
                            }
                        }
                        break;
                    }
                }

                checkNotScanning();
                // sp.limit caps how many rows are written. With a limit of 0 the loop adds nothing
                // and the playlist is written with no members.
                int MAX_LIMIT = sp.limit;
                // The playlist entry is ensured before the result is known; an empty result then
                // removes it through deletePlaylist.
                MediaCounter.ensurePlaylist(context, sp.name);
                if (foundRows.size() > 0) {
                    if (updateMode == 0) {
                        // Only the full rebuild prunes rows for files that are no longer cached,
                        // which also removes them from TrackDatabase.
                        removeMissingTracks(context, foundRows);
                    }

                    // Keys are visited in TreeMap order and the first MAX_LIMIT are taken. Their
                    // data rows go into a TreeSet, which orders them by the sort values. Example:
                    // with 40 matches and a limit of 25, the first 25 by the limitBy ordering are
                    // kept, then those 25 are sorted by sortBy.
                    Set<SortableRow> allRows = new TreeSet();
                    Iterator temp = foundRows.keySet().iterator();
                    int count = 0;

                    while (temp.hasNext()) {
                        SortableRow score = (SortableRow) temp.next();
                        if (count >= MAX_LIMIT) {
                            break;
                        }

                        SortableRow actualRow = foundRows.get(score);
                        allRows.add(actualRow);
                        ++count;
                    }

                    checkNotScanning();
                    MediaCounter.updatePlaylistMembers(context, allRows, sp.name);
                } else {
                    MediaCounter.deletePlaylist(context, sp.name);
                }
            }
        } finally {
            TrackDatabase.release();
        }

    }

    /**
     * Runs while applyPlaylistRules already holds TrackDatabase.acquire(), so the acquire here is
     * nested inside it. Removed paths are passed to deleteSongs, and foundRows is changed in place.
     */
    private static void removeMissingTracks(Context context, Map<SortableRow, SortableRow> foundRows) throws MediaScannerRunningError {
        // Pruning is skipped entirely while MediaCounter reports no cached entries, so an empty
        // cache removes nothing. Otherwise each path that isCached rejects is dropped.
        checkNotScanning();
        if (!MediaScanner.isMediaScanning() && MediaCounter.getCachedCount(context) > 0) {
            TrackDatabase.acquire();

            try {
                // Iterates over a copy of the keys because entries are removed from foundRows
                // inside the loop.
                Set foundRowsCopy = new HashSet(foundRows.keySet());
                List paths = new ArrayList();
                Iterator rowIterator = foundRowsCopy.iterator();

                while (rowIterator.hasNext()) {
                    SortableRow sr = (SortableRow) rowIterator.next();
                    checkNotScanning();
                    if (!MediaCounter.isCached(context, sr.name)) {
                        paths.add(sr.name);
                        foundRows.remove(sr);
                    }
                }

                if (paths.size() > 0) {
                    TrackDatabase.deleteSongs(context, paths);
                }
            } finally {
                TrackDatabase.release();
            }
        }

    }

    /**
     * Works in place and keeps only the playlists an event can change; mode 0 keeps them all. A
     * playlist stays when its limitBy depends on the event (rating and play modes only), or when
     * any rule's field is one of the event's trigger fields. Example: in mode 3, a playlist with a
     * rule on skipCount stays, while one whose rules use only artist is removed.
     */
    private static void filterRulesByType(List<SmartPlaylist> playlists, int updateMode) {
        if (updateMode != 0) {
            List<SmartPlaylist> itemsToRemove = new ArrayList();
            List triggerFields = new ArrayList();
            switch (updateMode) {
                case 1:
                    triggerFields.add("rating");
                    break;
                case 2:
                    triggerFields.add("playCount");
                    triggerFields.add("lastPlayed");
                    break;
                case 3:
                    triggerFields.add("skipCount");
                    triggerFields.add("lastSkipped");
                    break;
                default:
                    break;
            }

            int index = 0;

            Iterator playlistIterator = playlists.iterator();

            while (playlistIterator.hasNext()) {
                SmartPlaylist sp = (SmartPlaylist) playlistIterator.next();
                boolean shouldUpdate = false;
                String limitBy = sp.limitBy;
                switch (updateMode) {
                    case 1:
                        // Rating changes matter when the playlist limits by highest or lowest
                        // rating.
                        shouldUpdate = limitBy.equals("highestRating") || limitBy.equals("lowestRating");
                        break;
                    case 2:
                        shouldUpdate = limitBy.equals("leastOftenPlayed") || limitBy.equals("mostOftenPlayed") || limitBy.equals("leastRecentlyPlayed") ||
                                limitBy.equals("mostRecentlyPlayed");
                }

                if (!shouldUpdate) {
                    Iterator ruleIterator = sp.rules.iterator();

                    while (ruleIterator.hasNext()) {
                        FilterRule r = (FilterRule) ruleIterator.next();
                        Iterator fieldIterator = triggerFields.iterator();

                        while (fieldIterator.hasNext()) {
                            String triggerField = (String) fieldIterator.next();
                            if (r.field.equals(triggerField)) {
                                shouldUpdate = true;
                                break;
                            }
                        }
                    }
                }

                if (!shouldUpdate) {
                    itemsToRemove.add(sp);
                }

                ++index;
            }

            // Removal happens after the scan, so the list is not changed while it is being
            // iterated.
            playlistIterator = itemsToRemove.iterator();

            while (playlistIterator.hasNext()) {
                SmartPlaylist sp = (SmartPlaylist) playlistIterator.next();
                playlists.remove(sp);
            }
        }

    }

    /**
     * Imports the ratings and counters that RatingsSync loads into TrackDatabase, matching each
     * entry to a MediaStore audio file, and then clears the imported ratings. Nothing happens
     * while a scan runs or when no entries are loaded.
     */
    private static void syncPlaylistsFromStore(Context context, String with) throws MediaScannerRunningError {
        if (!MediaScanner.isMediaScanning()) {
            Map<String, TrackInfo> foundTracks = RatingsSync.loadRatings(context);
            if (foundTracks.size() > 0) {
                boolean ratingsSaved = false;
                TrackDatabase.acquire();

                try {
                    ArrayList<ContentValues> results = new ArrayList();

                    try {
                        matchTracksByUri(context, foundTracks, results, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        // The phoneStorage audio URI is queried as a second source only where
                        // canQueryPhoneStorage is true.
                        if (com.valrezo.tools.ExternalStorage.canQueryPhoneStorage(context)) {
                            Uri where = Uri.parse("content://media/phoneStorage/audio/media");
                            matchTracksByUri(context, foundTracks, results, where);
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                        // A matching failure returns before any write. The finally block then sees
                        // ratingsSaved false and also returns, so the ratings are kept for a later
                        // pass.
                        return;
                    }

                    for (String key : foundTracks.keySet()) {
                    }

                    TrackDatabase.updateSongs(context, results);
                    // Ratings are cleared below only after updateSongs returns. If it throws,
                    // ratingsSaved stays false and the loaded data remains.
                    ratingsSaved = true;
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    // The TrackDatabase lock is released before clearing. A scan that starts at
                    // this point throws from checkNotScanning and leaves the ratings uncleared.
                    TrackDatabase.release();
                    if (!ratingsSaved) {
                        return;
                    }
                    checkNotScanning();
                    RatingsSync.clearRatings(context, with);
                    List<String> paths = MediaScanner.getScannedPaths();
                    // Checks whether any path appears twice in MediaScanner's list of scanned
                    // paths.
                    boolean foundDup = false;
                    HashSet<String> seenPaths = new HashSet();
                    Iterator pathIterator = paths.iterator();

                    while (pathIterator.hasNext()) {
                        String path = (String) pathIterator.next();
                        if (seenPaths.contains(path)) {
                            foundDup = true;
                            break;
                        }

                        seenPaths.add(path);
                    }

                    // Duplicate scanned paths: clear the ratings on every known storage instead
                    if (foundDup) {
                        // Builds the union of the configured storages and, once initialized, the
                        // detected volumes. It clears the ratings on each one and then empties the
                        // scanned path list. Example: configured [A] and detected [A, B] clear A
                        // and B.
                        ScanResult scanResult = StorageConfig.loadStorage(context);
                        ArrayList<String> storagePaths = new ArrayList();
                        if (scanResult.paths != null && scanResult.paths.length > 0) {
                            for (String path : scanResult.paths) {
                                storagePaths.add(path);
                            }
                        }

                        if (ISyncrApp.initialized) {
                            for (String path : com.valrezo.tools.StorageVolumeScanner.getVolumesWithLog(context, new ErrorLogger()).paths) {
                                if (!storagePaths.contains(path)) {
                                    storagePaths.add(path);
                                }
                            }
                        }

                        for (String path : storagePaths) {
                            RatingsSync.clearRatings(context, path);
                        }

                        MediaScanner.clearScannedPaths();
                    } else {
                        // With no duplicate, the ratings are cleared on each non-null scanned
                        // path, and the scanned path list is left unchanged.
                        for (String path : paths) {
                            if (path != null) {
                                RatingsSync.clearRatings(context, path);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Matches loaded entries against one MediaStore URI, removes each matched entry from
     * foundTracks and appends a TrackDatabase row per match to results. With more than 100
     * entries, the single full-table name match runs first and path matching handles the rest.
     * Otherwise path matching, which runs one query per entry, goes first. Each stage is skipped
     * once a scan starts, and the collected MediaStore corrections are written in one batch at the
     * end.
     */
    private static void matchTracksByUri(Context context, Map<String, TrackInfo> foundTracks, List<ContentValues> results, Uri where) {
        if (foundTracks.size() > 0) {
            String[] cols = new String[]{"_data", "title", "artist", "album", "year", "track"};
            List<ContentValues> syncValues = new ArrayList();
            List<String> syncSelections = new ArrayList();
            HashSet<String> matchedFiles = new HashSet();
            if (!MediaScanner.isMediaScanning()) {
                boolean nameMatchedFirst = false;
                if (foundTracks.size() > 100) {
                    nameMatchedFirst = true;
                    matchTracksByName(context, where, cols, foundTracks, results, syncValues, syncSelections, matchedFiles);
                }

                if (!MediaScanner.isMediaScanning()) {
                    if (foundTracks.size() > 0) {
                        matchTracksByPath(context, where, cols, foundTracks, results, syncValues, syncSelections, matchedFiles);
                    }

                    if (!MediaScanner.isMediaScanning()) {
                        if (!nameMatchedFirst && foundTracks.size() > 0) {
                            matchTracksByName(context, where, cols, foundTracks, results, syncValues, syncSelections, matchedFiles);
                        }

                        // The batch write needs one selection per value set. mergeTrackValues
                        // fills both lists together, so equal sizes show they are in step.
                        if (!MediaScanner.isMediaScanning() && syncSelections.size() > 0 && syncSelections.size() == syncValues.size()) {
                            synchronized (ISyncrApp.databaseLock) {
                                com.valrezo.tools.Database.MediaStoreUpdater.batchUpdateWithSelections(context, where, syncValues, syncSelections);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * For each remaining entry with a non-blank path, queries the files whose _data ends with a
     * separator followed by that path. Each unclaimed file is scored, and every file tied at the
     * best positive score is merged. Matched entries are removed from foundTracks; entries with no
     * positive score stay for name matching.
     */
    private static void matchTracksByPath(Context context, Uri where, String[] cols, Map<String, TrackInfo> foundTracks, List<ContentValues> results, List<ContentValues> syncValues, List<String> syncSelections, HashSet<String> matchedFiles) {
        Set<String> foundTracksCopy = new HashSet(foundTracks.keySet());
        Iterator keyIterator = foundTracksCopy.iterator();

        while (true) {
            String key;
            TrackInfo track;
            do {
                if (!keyIterator.hasNext()) {
                    return;
                }

                key = (String) keyIterator.next();
                track = foundTracks.get(key);
            } while (track.path.trim().length() == 0);

            Cursor cursor;
            synchronized (ISyncrApp.databaseLock) {
                // Example: the path song.mp3 builds LIKE '%/song.mp3', which matches that file
                // name in any folder, hence the scoring below.
                cursor = com.valrezo.tools.Database.MediaStoreUpdater.safeQuery(context, where, cols, "_data LIKE " + DatabaseUtils.sqlEscapeString("%" + File.separator + track.path.trim()));
            }

            if (cursor != null) {
                List candidates = new ArrayList();

                try {
                    int score = -1;
                    if (cursor.moveToFirst()) {
                        int titleCol = cursor.getColumnIndex("title");
                        int artistCol = cursor.getColumnIndex("artist");
                        int albumCol = cursor.getColumnIndex("album");
                        int filePathCol = cursor.getColumnIndex("_data");
                        int yearCol = cursor.getColumnIndex("year");
                        int trackNumCol = cursor.getColumnIndex("track");

                        do {
                            // A scan that starts mid-cursor ends the method at once. The finally
                            // block still closes the cursor, and candidates not yet merged are
                            // dropped.
                            if (MediaScanner.isMediaScanning()) {
                                return;
                            }

                            String filePath = cursor.getString(filePathCol);
                            // Files already claimed in matchedFiles by name matching are skipped.
                            if (!matchedFiles.contains(filePath)) {
                                String title = cursor.getString(titleCol);
                                // Null, empty and MediaStore's <unknown> placeholder all become
                                // unknown, the form mergeTrackValues checks for. Other values are
                                // trimmed.
                                if (title != null && title.length() != 0 && !title.equals("<unknown>")) {
                                    title = title.trim();
                                } else {
                                    title = "unknown";
                                }

                                String artist = cursor.getString(artistCol);
                                if (artist != null && artist.length() != 0 && !artist.equals("<unknown>")) {
                                    artist = artist.trim();
                                } else {
                                    artist = "unknown";
                                }

                                String album = cursor.getString(albumCol);
                                if (album != null && album.length() != 0 && !album.equals("<unknown>")) {
                                    album = album.trim();
                                } else {
                                    album = "unknown";
                                }

                                int newScore = scoreTrackMatch(track, title, artist, album);
                                // Only positive scores count. A higher score replaces the
                                // candidates and an equal score adds one more. Example: scores of
                                // 3, 5 and 5 leave the two files that scored 5.
                                if (newScore > 0) {
                                    if (newScore > score) {
                                        score = newScore;
                                        candidates.clear();
                                        candidates.add(buildTrackValues(track, title, artist, "", album, filePath, Long.valueOf(cursor.getLong(yearCol)), Long.valueOf(cursor.getLong(trackNumCol))));
                                    } else if (newScore == score) {
                                        candidates.add(buildTrackValues(track, title, artist, "", album, filePath, Long.valueOf(cursor.getLong(yearCol)), Long.valueOf(cursor.getLong(trackNumCol))));
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }

                if (candidates.size() > 0) {
                    Iterator candidateIterator = candidates.iterator();

                    while (candidateIterator.hasNext()) {
                        ContentValues v = (ContentValues) candidateIterator.next();
                        mergeTrackValues(context, track, results, v, where, syncValues, syncSelections);
                    }

                    // The entry is removed only after its candidates are merged; iterating a copy
                    // of the key set allows this removal during the loop.
                    foundTracks.remove(key);
                }
            }
        }
    }

    /**
     * A title match counts double. When the title does not score at all, the entry's path is
     * compared with the title instead, still weighted by two. With matchScore values t for title,
     * a for artist and b for album, the result is 2t + a + b.
     */
    public static int scoreTrackMatch(TrackInfo track, String title, String artist, String album) {
        int score = 0;
        score += 2 * TrackDatabase.matchScore(track.title, title);
        if (score == 0) {
            score += 2 * TrackDatabase.matchScore(track.path, title);
        }

        score += TrackDatabase.matchScore(track.artist, artist);
        score += TrackDatabase.matchScore(track.album, album);
        return score;
    }

    /**
     * Queries every row of the URI once and looks up each file by TrackInfo.buildKey, built from
     * its cleaned title, artist, album and file name. The first pass over the cursor records which
     * file names occur more than once.
     */
    private static void matchTracksByName(Context context, Uri where, String[] cols, Map<String, TrackInfo> foundTracks, List<ContentValues> results, List<ContentValues> syncValues, List<String> syncSelections, HashSet<String> matchedFiles) {
        Map<String, TrackInfo> foundTracksCopy = new HashMap(foundTracks);
        Cursor cursor;
        synchronized (ISyncrApp.databaseLock) {
            cursor = com.valrezo.tools.Database.MediaStoreUpdater.safeQuery(context, where, cols, null);
        }

        if (cursor != null) {
            try {
                List<String> namesToCheck = new ArrayList();
                List<String> namesDupes = new ArrayList();
                if (cursor.moveToFirst()) {
                    int filePathCol = cursor.getColumnIndex("_data");

                    do {
                        String filePath = cursor.getString(filePathCol);
                        File f = new File(filePath);
                        // A name already seen is added to namesDupes again on each repeat, so
                        // namesDupes holds every name that appears at least twice.
                        if (!namesToCheck.contains(f.getName())) {
                            namesToCheck.add(f.getName());
                        } else {
                            namesDupes.add(f.getName());
                        }
                    } while (cursor.moveToNext());
                }

                if (cursor.moveToFirst()) {
                    int titleCol = cursor.getColumnIndex("title");
                    int artistCol = cursor.getColumnIndex("artist");
                    int filePathCol = cursor.getColumnIndex("_data");
                    int yearCol = cursor.getColumnIndex("year");
                    int trackNumCol = cursor.getColumnIndex("track");

                    // The loop stops when a scan starts, when the cursor ends, or when every entry
                    // has been matched.
                    while (!MediaScanner.isMediaScanning()) {
                        String title = cursor.getString(titleCol);
                        if (title != null && title.length() != 0 && !title.equals("<unknown>")) {
                            title = title.trim();
                        } else {
                            title = "unknown";
                        }

                        String artist = cursor.getString(artistCol);
                        if (artist != null && artist.length() != 0 && !artist.equals("<unknown>")) {
                            artist = artist.trim();
                        } else {
                            artist = "unknown";
                        }

                        String album = cursor.getString(cursor.getColumnIndex("album"));
                        if (album != null && album.length() != 0 && !album.equals("<unknown>")) {
                            album = album.trim();
                        } else {
                            album = "unknown";
                        }

                        String filePath = cursor.getString(filePathCol);
                        File f = new File(filePath);
                        String key = TrackInfo.buildKey(title, artist, album, f.getName());
                        // Lookups use the copy, so an entry already removed from foundTracks still
                        // matches further files with the same key, and each such file gets its own
                        // merged row.
                        TrackInfo track = foundTracksCopy.get(key);
                        if (track != null) {
                            mergeTrackValues(context, track, results, buildTrackValues(track, title, artist, "", album, filePath, Long.valueOf(cursor.getLong(yearCol)), Long.valueOf(cursor.getLong(trackNumCol))), where, syncValues, syncSelections);
                            matchedFiles.add(filePath);
                            // An entry whose file name occurs in several folders stays in
                            // foundTracks, which leaves it for path matching to resolve.
                            if (!namesDupes.contains(track.path) && foundTracks.containsKey(key)) {
                                foundTracks.remove(key);
                            }

                            if (foundTracks.size() == 0) {
                                break;
                            }
                        }

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            } finally {
                cursor.close();
            }

        }
    }

    /**
     * Fills gaps from the loaded entry and records MediaStore corrections in syncValues, each with
     * a matching _data selection. Every column changed in newV is mirrored into v, so
     * TrackDatabase receives the same values. Any exception stops the corrections, but v is still
     * appended to results.
     */
    private static void mergeTrackValues(Context context, TrackInfo track, List<ContentValues> results, ContentValues v, Uri where, List<ContentValues> syncValues, List<String> syncSelections) {
        try {
            ContentValues newV = new ContentValues();
            String filePath = v.getAsString("_path");
            if (isFroyoOrLater) {
                // On API level 8 and later, a podcast row sets is_podcast and, when _releaseDate
                // is non-zero, copies it into the track column. A positive discNumber goes to
                // bookmark and _bookmarkTime.
                Long value = v.getAsLong("_isPodcast");
                if (value != null && value.longValue() == 1L && filePath != null) {
                    newV.put("is_podcast", 1L);
                    value = v.getAsLong("_releaseDate");
                    if (value != null && value.longValue() != 0L) {
                        newV.put("track", value);
                        v.put("_trackNumber", value);
                    }
                }

                if (track.discNumber > 0L) {
                    newV.put("bookmark", track.discNumber.longValue());
                    v.put("_bookmarkTime", track.discNumber.longValue());
                }
            }

            String oldTitle = v.getAsString("_name");
            // The title stem is the entry's path up to its last '.', which is char 46. When
            // MediaStore's title equals that stem and the loaded title differs, the loaded title
            // wins. Example: path 01 Intro.mp3, MediaStore title 01 Intro and loaded title Intro
            // set both title columns to Intro. A path with no '.' makes substring throw, which
            // ends the corrections.
            String correctTitle = track.path.substring(0, track.path.lastIndexOf(46));
            if (oldTitle.equals(correctTitle) && !correctTitle.equals(track.title) && track.title != null) {
                newV.put("title", track.title);
                v.put("_name", track.title);
            }

            // Artist and album are filled in only when the file's value is unknown and the loaded
            // value is known.
            if (v.getAsString("_artist").equals("unknown") && track != null && !track.artist.equals("unknown")) {
                newV.put("artist", track.artist);
                v.put("_artist", track.artist);
            }

            if (v.getAsString("_album").equals("unknown") && track != null && !track.album.equals("unknown")) {
                newV.put("album", track.album);
                v.put("_album", track.album);
            }

            // Only a row with at least one change adds a batch entry, which keeps syncValues and
            // syncSelections the same length.
            if (newV.size() > 0) {
                syncValues.add(newV);
                syncSelections.add("_data = " + DatabaseUtils.sqlEscapeString(filePath));
            }
        } catch (Exception e) {
        }

        results.add(v);
    }

    /**
     * Builds a TrackDatabase row for one matched file. The identity columns come from the
     * MediaStore values passed in, and the counters and remaining columns come from the loaded
     * TrackInfo fields. Date fields pass through normalizeToMillis, and Boolean fields become 1 or
     * 0. Callers in this class pass an empty genre.
     */
    private static ContentValues buildTrackValues(TrackInfo track, String title, String artist, String genre, String album, String path, Long trackYear, Long trackNum) {
        ContentValues row = new ContentValues();
        row.put("_path", path);
        row.put("_name", title);
        row.put("_artist", artist);
        row.put("_album", album);
        row.put("_rating", track.endTime);
        row.put("_id", track.trackNumber);
        row.put("_genre", genre);
        row.put("_playcount", track.lastPlayTime);
        row.put("_skipcount", track.playTime);
        row.put("_year", trackYear);
        row.put("_playedDate", SyncFileUtils.normalizeToMillis(track.dateModified.longValue()));
        row.put("_skippedDate", SyncFileUtils.normalizeToMillis(track.dateAdded.longValue()));
        row.put("_isPodcast", track.isPlaying.booleanValue() ? 1L : 0L);
        row.put("_dateAdded", SyncFileUtils.normalizeToMillis(track.bookmark.longValue()));
        row.put("_trackNumber", trackNum);
        row.put("_duration", track.albumId);
        row.put("_startTime", track.playCount);
        row.put("_stopTime", track.skipCount);
        row.put("_volumeAdjustment", track.bitrate);
        row.put("_albumRating", track.year);
        row.put("_isGapless", track.isFavorite.booleanValue() ? 1L : 0L);
        row.put("_releaseDate", SyncFileUtils.normalizeToMillis(track.sampleRate.longValue()));
        return row;
    }
}
