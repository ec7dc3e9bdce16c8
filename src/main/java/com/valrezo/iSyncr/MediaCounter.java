/*
 * Keeps Android MediaStore playlist tables and media rows in step with playlist files and media
 * files on storage. Static maps from file path to row _id cover the external audio, phone-storage
 * audio and external video tables. loadCaches fills them when they are empty or when the joined
 * storage paths change, and they are used to turn playlist entries into audio ids. Playlist
 * contents travel as a map from audio id to a list of positions into syncMembersTable, which diffs
 * that map against a members table and mirrors any change into the externalPlaylistsUri table
 * through exportPlaylist, rebuildPlaylistMembers and syncPlaylistMembers. handleStorageMounted
 * chains the mount-time work in a fixed order, several entry points return early while
 * MediaScanner.isMediaScanning() is true, and every MediaStoreUpdater call here is made while
 * holding ISyncrApp.databaseLock.
 */
package com.valrezo.iSyncr;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.valrezo.automount.DeviceDetector;
import com.valrezo.automount.MountDevice;
import com.valrezo.mediaWidget.RatingsSync;
import com.valrezo.shared.TrackInfo;
import com.valrezo.tools.BomInputStream;
import com.valrezo.tools.CaseInsensitiveHashMap;
import com.valrezo.tools.Database.MediaStoreUpdater;
import com.valrezo.tools.DeviceCapabilities;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.FileUtils;
import com.valrezo.tools.ScanResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the caches below are shared by every caller: a loadCaches or
 * clearCaches made during one call changes what the next lookup sees.
 */
@SuppressLint("NewApi")
public class MediaCounter {
    /**
     * A playlist table separate from MediaStore's own; its members rows carry audio_data and
     * audio_data_hashcode columns, and syncMembersTable mirrors playlist changes into it when
     * ExternalStorage.canQueryPlaylists allows.
     */
    public static final Uri externalPlaylistsUri = Uri.parse("content://media/external/audio/music_playlists/");
    /**
     * Projection used by hasValidEntries, which then finds _data, name and _id by column index on
     * whichever playlist table it is checking.
     */
    private static final String[] allColumns = { "*" };
    /**
     * Filter handed to listFiles in collectPlaylistFiles; every file it accepts is later read line
     * by line as a playlist by writePlaylistFiles.
     */
    private static AudioFileFilter audioFileFilter = new AudioFileFilter();
    /**
     * Map from _data path to _id for the external audio table; loadCaches fills it and clearCaches
     * empties it, and updatePlaylistMembers, isCached, importFiles and matchPlaylistEntry read it.
     */
    private static CaseInsensitiveHashMap externalMediaIds = new CaseInsensitiveHashMap();
    /**
     * Manufacturer test read only by hasValidEntries, where on a new SDK it makes a playlist row
     * with a null _data count as invalid.
     */
    private static final boolean isSamsung = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    /**
     * Joined scan-result paths from the last cache reload; when a later loadCaches builds a
     * different string, all three caches are fetched again.
     */
    private static String lastStorageState = "";
    /**
     * Audio table of a separate phone-storage volume; it and the playlist URI below are queried
     * only after ExternalStorage.canQueryPhoneStorage returns true.
     */
    public static final Uri phoneStorageMediaUri = Uri.parse("content://media/phoneStorage/audio/media");
    public static final Uri phoneStoragePlaylistsUri = Uri.parse("content://media/phoneStorage/audio/playlists");
    /**
     * Path-to-_id map for the phone-storage audio table; paths containing "/emmc/" are looked up
     * here instead of in externalMediaIds.
     */
    private static CaseInsensitiveHashMap phoneStorageIds = new CaseInsensitiveHashMap();
    /**
     * Path-to-_id map for the external video table; importFiles uses it to skip files already
     * known as video, and clearCaches leaves it untouched.
     */
    private static CaseInsensitiveHashMap videoIds = new CaseInsensitiveHashMap();

    /**
     * Returns true only when both tables end up holding the playlist. The phone-storage table is
     * tried only after the external one succeeds, so a false from the first call leaves the second
     * table untouched.
     */
    public static boolean ensurePlaylist(Context context, String name) {
        boolean result = createPlaylistIfMissing(context, name, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
        if (result && ExternalStorage.canQueryPhoneStorage(context)) {
            result = createPlaylistIfMissing(context, name, phoneStoragePlaylistsUri);
        }
        return result;
    }

    /**
     * Only the member rows are deleted and the playlist rows remain; removePlaylistRows is what
     * drops those. A name with no row (id -1) is skipped for that table.
     */
    public static void deletePlaylist(Context context, String name) {
        int playlistId = getPlaylistId(context, name, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
        if (playlistId >= 0) {
            deleteAllRows(context, Uri.withAppendedPath(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId + "/members"));
        }
        if (ExternalStorage.canQueryPhoneStorage(context)) {
            playlistId = getPlaylistId(context, name, phoneStoragePlaylistsUri);
            if (playlistId >= 0) {
                deleteAllRows(context, Uri.withAppendedPath(phoneStoragePlaylistsUri, playlistId + "/members"));
            }
        }
    }

    /**
     * Turns an ordered set of paths into a map from audio _id to the 0-based positions where that
     * id appears, then hands each map to syncMembersTable, which makes the members table match it.
     * Rows with a null name are skipped.
     */
    public static void updatePlaylistMembers(Context context, Set<SortableRow> paths, String name) {
        if (!MediaScanner.isMediaScanning()) {
            int playlistId = getPlaylistId(context, name, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
            Uri uriExternalOfficial = Uri.withAppendedPath(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId + "/members");
            Long currentPosition = Long.valueOf(0);
            // The caches must be loaded before the lookups below; a path missing from them gets no
            // id and is left out of the playlist.
            loadCaches(context);
            Uri uriPhoneStorage = null;
            int phonePlaylistId = -1;
            Map<Long, List<Long>> externalOfficialMap = new HashMap();
            Map<Long, List<Long>> phoneStorageOfficialMap = null;
            if (ExternalStorage.canQueryPhoneStorage(context)) {
                phonePlaylistId = getPlaylistId(context, name, phoneStoragePlaylistsUri);
                uriPhoneStorage = Uri.withAppendedPath(phoneStoragePlaylistsUri, phonePlaylistId + "/members");
                phoneStorageOfficialMap = new HashMap();
                // In this branch a position is used by every non-null path, including one with no
                // cached id, so paths [a, unknown, a] with a mapped to 5 yield {5: [0, 2]}.
                for (SortableRow sr : paths) {
                    String p = sr.name;
                    if (p == null) {
                        continue;
                    }
                    // Lower-casing with Locale.US makes a path containing "/EMMC/" route to the
                    // phone-storage table as well.
                    if (p.toLowerCase(Locale.US).contains("/emmc/")) {
                        Long hashId = (Long) phoneStorageIds.get(p);
                        List<Long> pos = (List) phoneStorageOfficialMap.get(hashId);
                        if (pos != null) {
                            phoneStorageOfficialMap.remove(hashId);
                        } else {
                            pos = new ArrayList();
                        }
                        pos.add(currentPosition);
                        // An unknown path (null id) only uses up a position; nothing is stored for
                        // it.
                        if (hashId != null) {
                            phoneStorageOfficialMap.put(hashId, pos);
                        }
                    } else {
                        Long hashId2 = (Long) externalMediaIds.get(p);
                        List<Long> pos2 = (List) externalOfficialMap.get(hashId2);
                        if (pos2 != null) {
                            externalOfficialMap.remove(hashId2);
                        } else {
                            pos2 = new ArrayList();
                        }
                        pos2.add(currentPosition);
                        if (hashId2 != null) {
                            externalOfficialMap.put(hashId2, pos2);
                        }
                    }
                    currentPosition = Long.valueOf(currentPosition.longValue() + 1);
                }
                // Both tables are synced from one shared position sequence. The return keeps the
                // external-only loop below from running a second time.
                syncMembersTable(context, phoneStorageOfficialMap, uriPhoneStorage, phonePlaylistId);
                syncMembersTable(context, externalOfficialMap, uriExternalOfficial, playlistId);
                return;
            }
            // Without phone storage, a position is used only by a path that resolves to an id, so
            // [a, unknown, a] with a mapped to 5 gives {5: [0, 1]} and the positions have no gaps.
            for (SortableRow sr2 : paths) {
                String p2 = sr2.name;
                if (p2 != null) {
                    Long id = (Long) externalMediaIds.get(p2);
                    if (id != null) {
                        List<Long> pos3 = (List) externalOfficialMap.get(id);
                        if (pos3 != null) {
                            externalOfficialMap.remove(id);
                        } else {
                            pos3 = new ArrayList();
                        }
                        pos3.add(currentPosition);
                        externalOfficialMap.put(id, pos3);
                        currentPosition = Long.valueOf(currentPosition.longValue() + 1);
                    }
                }
            }
            syncMembersTable(context, externalOfficialMap, uriExternalOfficial, playlistId);
        }
    }

    /**
     * Counts only the two audio caches and leaves video ids out. While a scan runs, loadCaches
     * clears the caches instead of loading them, so this returns 0.
     */
    public static int getCachedCount(Context context) {
        loadCaches(context);
        return externalMediaIds.size() + phoneStorageIds.size();
    }

    /**
     * The lookup follows the same "/emmc/" routing as updatePlaylistMembers, but only when phone
     * storage can be queried; otherwise every path is checked against the external cache.
     */
    public static boolean isCached(Context context, String path) {
        loadCaches(context);
        if (ExternalStorage.canQueryPhoneStorage(context)) {
            if (path.toLowerCase(Locale.US).contains("/emmc/")) {
                return phoneStorageIds.containsKey(path);
            }
            return externalMediaIds.containsKey(path);
        }
        return externalMediaIds.containsKey(path);
    }

    /**
     * Runs the mount-time steps in a fixed order. Playlist files are loaded into the tables when
     * the force-playlists setting is on, and unusable playlist rows are removed when auto-clean is
     * on. Playlist files are then synced against the external playlist table. Nothing runs while a
     * scan is in progress.
     */
    public static void handleStorageMounted(Context context) throws MediaScannerRunningError {
        Log2.log("Handle Storage Mounted");
        if (!MediaScanner.isMediaScanning()) {
            MountDevice mountDevice = DeviceDetector.getDevice();
            boolean clean = AppUtils.isAutoClean(context);
            boolean savePlaylists = AppUtils.isForcePlaylists(context);
            if (savePlaylists) {
                MediaSyncer.checkNotScanning();
                syncStoredPlaylists(context);
            }
            if (clean) {
                MediaSyncer.checkNotScanning();
                verifyPlaylistTables(context, mountDevice);
            }
            MediaSyncer.checkNotScanning();
            syncPlaylistFiles(context);
            // The caches are emptied at the end so that the next loadCaches reads the tables as
            // they are after the changes made here.
            clearCaches();
        }
    }

    /**
     * Pairs the playlist names in MediaStore's table with the rows of externalPlaylistsUri;
     * applyPlaylistChanges then adds to or clears the external rows to match.
     */
    public static void syncPlaylistFiles(Context context) {
        if (!MediaScanner.isMediaScanning() && ExternalStorage.canQueryPlaylists(context)) {
            List<PlaylistInfo> playlists = loadPlaylists(context);
            List<Playlist2> m3u2s = loadPlaylistFiles(context);
            applyPlaylistChanges(context, m3u2s, playlists);
        }
    }

    /**
     * A usable path is returned unchanged. Only null, empty or "Unknown" starts a search by title,
     * scored on artist and album, first in phone storage and then in the external table. The
     * result is "" when neither search finds a row.
     */
    public static String resolveSongPath(Context context, String title, String artist, String album, String path) {
        String newPath = path;
        if (newPath == null || newPath.length() <= 0 || newPath.equals("Unknown")) {
            if (ExternalStorage.canQueryPhoneStorage(context)) {
                newPath = findBestPath(context, phoneStorageMediaUri, title, artist, album);
                if (newPath != null) {
                    return newPath;
                }
            }
            String bestPath = findBestPath(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, title, artist, album);
            if (bestPath == null) {
                bestPath = "";
            }
            newPath = bestPath;
        }
        return newPath;
    }

    /**
     * Three passes over files under root. The first adds missing rows to the Files table. The
     * second sets media_type and tags on rows not yet in the audio or video tables. The third
     * fills tags on audio rows that look untagged. Each pass writes its rows in one batch.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public static void importFiles(Context context, File root, List<File> files) throws IOException {
        if (!MediaScanner.isMediaScanning()) {
            // Path-to-_id map of Files rows whose _data starts with root's path; the map is empty
            // while a scan runs.
            CaseInsensitiveHashMap fileDb = queryPathIds(context, root);
            int updates = 0;
            // The first two passes insert into and update the generic Files table, addressing rows
            // by _data or _id.
            Uri uri = MediaStore.Files.getContentUri("external");
            List<ContentValues> updateVals = new ArrayList();
            for (File file : files) {
                if (!fileDb.containsKey(file.getAbsolutePath())) {
                    // Any missing file sets updates to 1, which is enough to trigger the reload
                    // after the insert.
                    updates = 0 + 1;
                    ContentValues val = new ContentValues();
                    val.put("_data", file.getAbsolutePath());
                    val.put("format", Integer.valueOf(12288));
                    updateVals.add(val);
                }
            }
            if (updateVals.size() > 0) {
                synchronized (ISyncrApp.databaseLock) {
                    MediaStoreUpdater.bulkInsert(context, uri, updateVals);
                }
            }
            // Reloading fileDb gives the newly inserted rows their _id, which the second pass
            // needs to build its selections.
            if (updates > 0) {
                clearCaches();
                fileDb = queryPathIds(context, root);
            }
            updates = 0;
            // Second pass: the caches decide which files still lack an audio or video row.
            loadCaches(context);
            updateVals = new ArrayList();
            List<String> selectionVals = new ArrayList();
            for (File file2 : files) {
                if (!(externalMediaIds.containsKey(file2.getAbsolutePath()) || videoIds.containsKey(file2.getAbsolutePath()))) {
                    updates++;
                    ContentValues val2 = new ContentValues();
                    boolean isAudioOnly = isAudioOnly(file2);
                    // A path missing from fileDb makes this "_id = null", which matches no row in
                    // SQL, so that update changes nothing.
                    String selection = "_id = " + fileDb.get(file2.getAbsolutePath());
                    // The audio-only branch marks the row as music and clears the ringtone,
                    // notification and alarm flags; the other branch records title, artist,
                    // duration and resolution when the retriever yields them.
                    if (isAudioOnly) {
                        val2.put("media_type", Integer.valueOf(2));
                        val2.put("is_ringtone", Boolean.valueOf(false));
                        val2.put("is_notification", Boolean.valueOf(false));
                        val2.put("is_alarm", Boolean.valueOf(false));
                        val2.put("is_music", Boolean.valueOf(true));
                        updateVals.add(val2);
                        selectionVals.add(selection);
                    } else {
                        val2.put("media_type", Integer.valueOf(3));
                        // Any retriever failure is swallowed, so the row is still updated with
                        // just its media_type.
                        try {
                            if (DeviceCapabilities.supportsMetadataRetriever()) {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(file2.getAbsolutePath());
                                    String title = retriever.extractMetadata(7);
                                    if (title != null && title.length() > 0) {
                                        val2.put("title", title);
                                    }
                                    String artist = retriever.extractMetadata(2);
                                    if (artist != null && artist.length() > 0) {
                                        val2.put("artist", artist);
                                    }
                                    String durstr = retriever.extractMetadata(9);
                                    if (durstr != null) {
                                        try {
                                            val2.put("duration", Long.valueOf(Long.parseLong(durstr)));
                                        } catch (Exception e) {
                                        }
                                    }
                                    String height = retriever.extractMetadata(19);
                                    String width = retriever.extractMetadata(18);
                                    // Resolution is written as width x height: width "1280" and
                                    // height "720" give "1280x720". A non-numeric value skips it.
                                    if (!(height == null || width == null || height.length() <= 0 || width.length() <= 0)) {
                                        try {
                                            int heightValue = Integer.parseInt(height);
                                            val2.put("resolution", Integer.parseInt(width) + "x" + heightValue);
                                        } catch (Exception e2) {
                                        }
                                    }
                                } finally {
                                    retriever.release();
                                }
                            }
                        } catch (Exception e3) {
                        }
                        updateVals.add(val2);
                        selectionVals.add(selection);
                    }
                }
            }
            if (updateVals.size() > 0) {
                synchronized (ISyncrApp.databaseLock) {
                    MediaStoreUpdater.batchUpdateWithSelections(context, uri, updateVals, selectionVals);
                }
            }
            // The caches are cleared after the second pass has changed rows, then reloaded before
            // the third pass.
            if (updates > 0) {
                clearCaches();
            }
            loadCaches(context);
            // Third pass: stored track info, looked up by bare file name, is used to refill audio
            // rows that have no tags.
            Map<String, TrackInfo> ratings = RatingsSync.loadRatings(context);
            updateVals = new ArrayList();
            selectionVals = new ArrayList();
            Cursor cursor = null;
            synchronized (ISyncrApp.databaseLock) {
                // The third pass reads title, artist and album by positions 1, 2 and 3, so the
                // projection order must stay as written.
                cursor = MediaStoreUpdater.safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "title", "artist", "album", "year", "track"}, null);
            }
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int pathIdx = cursor.getColumnIndex("_data");
                        do {
                            String path = cursor.getString(pathIdx);
                            String title2 = cursor.getString(1);
                            File file3 = new File(path);
                            // Only rows whose title equals the file name without extension, and
                            // whose artist and album are both null, are filled; for example
                            // "/sdcard/Music/song.mp3" with title "song".
                            if (FileUtils.getFileNameWithoutExtension(file3).equals(title2)) {
                                String artist2 = cursor.getString(2);
                                String album = cursor.getString(3);
                                if (artist2 == null && album == null) {
                                    // path is reused as the bare name, because ratings entries are
                                    // compared against it by their path field, e.g. "song.mp3".
                                    path = file3.getName();
                                    List<TrackInfo> collection = new ArrayList();
                                    for (String key : ratings.keySet()) {
                                        TrackInfo ti2 = (TrackInfo) ratings.get(key);
                                        if (ti2.path.equals(path)) {
                                            collection.add(ti2);
                                        }
                                    }
                                    // Exactly one matching entry supplies the values; zero or
                                    // several matches fall back to reading the file's own tags.
                                    if (collection.size() == 1) {
                                        addStoredTrackValues((TrackInfo) collection.get(0), file3, updateVals, selectionVals);
                                    } else {
                                        addFileMetadata(context, file3, updateVals, selectionVals);
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
            // These updates go to the audio table, each matched by the _data LIKE selection its
            // helper built.
            if (updateVals.size() > 0) {
                synchronized (ISyncrApp.databaseLock) {
                    MediaStoreUpdater.batchUpdateWithSelections(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, updateVals, selectionVals);
                }
            }
        }
    }

    /**
     * True unless the extension is 3gp or m4v, or it is mp4 and the retriever returns a value for
     * key 17. A retriever error leaves the result true.
     */
    private static boolean isAudioOnly(File file) throws IOException {
        boolean result = true;
        String filename = file.getName();
        // The extension is the lower-cased text after the last char 46; when that char is absent,
        // lastIndexOf gives -1 and the whole name is used.
        String extension = filename.substring(filename.lastIndexOf(46) + 1, filename.length()).toLowerCase(Locale.US);
        if (extension.equals("3gp")) {
            result = false;
        }
        if (result && extension.equals("m4v")) {
            result = false;
        }
        if (result && extension.equals("mp4")) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(file.getAbsolutePath());
                String res = mmr.extractMetadata(17);
                if (res != null) {
                    result = false;
                }
            } catch (Exception e) {
            } finally {
                mmr.release();
            }
            mmr.release();
        }
        return result;
    }

    /**
     * Reads title, artist, album and the shared fields from the file's tags into one update keyed
     * by its _data. Any exception, such as an unreadable file or a non-numeric duration, drops the
     * file without touching either list.
     */
    @SuppressLint("NewApi")
    private static void addFileMetadata(Context context, File file, List<ContentValues> updateVals, List<String> selectionVals) {
        MediaMetadataRetriever retriever;
        try {
            ContentValues val = new ContentValues();
            String filePath = file.getAbsolutePath();
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                String title = retriever.extractMetadata(7);
                // Unlike the video branch of importFiles, empty strings are stored here; only null
                // is skipped.
                if (title != null) {
                    val.put("title", title);
                }
                String artist = retriever.extractMetadata(2);
                if (artist != null) {
                    val.put("artist", artist);
                }
                String album = retriever.extractMetadata(1);
                if (album != null) {
                    val.put("album", album);
                }
                putRetrieverMetadata(retriever, val, false);
                retriever.extractMetadata(6);
            } finally {
                retriever.release();
            }
            updateVals.add(val);
            // Each selection is paired by index with the values just added, so the two lists must
            // always grow together.
            selectionVals.add("_data LIKE " + DatabaseUtils.sqlEscapeString(filePath));
        } catch (Exception e) {
        }
    }

    /**
     * Values come from a stored TrackInfo rather than from tags; tags add duration, year, composer
     * and, unless the podcast flag is set, track. Any exception, including unboxing a null
     * discNumber, drops the file.
     */
    @SuppressLint("NewApi")
    private static void addStoredTrackValues(TrackInfo t, File file, List<ContentValues> updateVals, List<String> selectionVals) {
        MediaMetadataRetriever retriever;
        try {
            ContentValues val = new ContentValues();
            String filePath = file.getAbsolutePath();
            // t.isPlaying serves as the podcast flag. When true, the row is marked is_podcast,
            // track comes from sampleRate if that is non-zero, and putRetrieverMetadata skips its
            // own track value.
            boolean file2podcast = t.isPlaying;
            boolean isFile = filePath != null;
            if (file2podcast && isFile) {
                val.put("is_podcast", Long.valueOf(1));
                if (!(t.sampleRate == null || t.sampleRate.longValue() == 0)) {
                    val.put("track", t.sampleRate);
                }
            }
            // A discNumber above zero is copied into the bookmark column.
            if (t.discNumber > 0) {
                val.put("bookmark", Long.valueOf(t.discNumber.longValue()));
            }
            val.put("title", t.title);
            val.put("artist", t.artist);
            val.put("album", t.album);
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                putRetrieverMetadata(retriever, val, file2podcast);
            } finally {
                retriever.release();
            }
            updateVals.add(val);
            selectionVals.add("_data LIKE " + DatabaseUtils.sqlEscapeString(filePath));
        } catch (Exception e) {
        }
    }

    /**
     * Adds composer, duration, year and, unless file2podcast is set, a computed track to val. A
     * non-numeric duration throws NumberFormatException out to the caller's catch.
     */
    private static void putRetrieverMetadata(MediaMetadataRetriever retriever, ContentValues val, boolean file2podcast) {
        long areaId = 0;
        String str;
        Matcher matcher;
        String trackNumber = retriever.extractMetadata(4);
        if (trackNumber != null) {
            val.put("composer", trackNumber);
        }
        trackNumber = retriever.extractMetadata(9);
        if (trackNumber != null) {
            val.put("duration", Long.valueOf(Long.parseLong(trackNumber)));
        }
        trackNumber = retriever.extractMetadata(5);
        // Year is the first digit run of the key-5 tag, kept only if above zero: "1999-07" gives
        // 1999, and "0000" stores nothing.
        if (!(trackNumber == null || trackNumber.length() <= 0)) {
            matcher = Pattern.compile("\\d+").matcher(trackNumber);
            if (matcher.find()) {
                str = matcher.group();
                if (!(str == null || str.length() <= 0 || Integer.valueOf(Integer.parseInt(str)).intValue() <= 0)) {
                    val.put("year", Integer.valueOf(Integer.parseInt(str)));
                }
            }
        }
        if (!file2podcast) {
            // The stored track value is the track number plus the disc number times 1000
            trackNumber = retriever.extractMetadata(0);
            if (trackNumber != null && trackNumber.length() > 0) {
                matcher = Pattern.compile("\\d+").matcher(trackNumber);
                if (matcher.find()) {
                    str = matcher.group();
                    if (str != null && str.length() > 0) {
                        // Only the first digit run counts, so "3/12" gives 3.
                        areaId = 0 + Long.parseLong(str);
                    }
                }
            }
            trackNumber = retriever.extractMetadata(14);
            if (trackNumber != null && trackNumber.length() > 0) {
                matcher = Pattern.compile("\\d+").matcher(trackNumber);
                if (matcher.find()) {
                    str = matcher.group();
                    if (str != null && str.length() > 0) {
                        // With a track tag of "3/12" and a second tag of "2/2", areaId is 3 + 2 *
                        // 1000 = 2003; with neither tag present, 0 is stored.
                        areaId += Long.parseLong(str) * 1000;
                    }
                }
            }
            val.put("track", Long.valueOf(areaId));
        }
    }

    /**
     * This is a prefix match on root's path, so root "/sdcard/Music" also returns rows under
     * "/sdcard/Music2". While a scan runs, an empty map comes back without a query.
     */
    @SuppressLint("NewApi")
    private static CaseInsensitiveHashMap queryPathIds(Context context, File root) {
        CaseInsensitiveHashMap fileDb = new CaseInsensitiveHashMap();
        if (MediaScanner.isMediaScanning()) {
            return fileDb;
        }
        CaseInsensitiveHashMap fileDb2 = new CaseInsensitiveHashMap();
        Cursor cursor = null;
        synchronized (ISyncrApp.databaseLock) {
            cursor = MediaStoreUpdater.safeQuery(context, MediaStore.Files.getContentUri("external"), new String[]{"_data", "_id"}, "_data LIKE " + DatabaseUtils.sqlEscapeString(new StringBuilder(String.valueOf(root.getAbsolutePath())).append("%").toString()));
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        fileDb2.put(cursor.getString(0), Long.valueOf(cursor.getLong(1)));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return fileDb2;
    }

    /**
     * Phone storage is synced before external storage when it is available. The flag passed to
     * syncPlaylistDirectory chooses which cache and which audio table the playlist entries resolve
     * against.
     */
    private static void syncStoredPlaylists(Context context) throws MediaScannerRunningError {
        if (!MediaScanner.isMediaScanning()) {
            if (ExternalStorage.canQueryPhoneStorage(context)) {
                syncPlaylistDirectory(context, phoneStorageMediaUri, phoneStoragePlaylistsUri, true);
                syncPlaylistDirectory(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, false);
                return;
            }
            syncPlaylistDirectory(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, false);
        }
    }

    /**
     * Collects candidate playlist files from the folders of the audio files on that volume and
     * writes them only if some were found; dirUri resolves member paths and pathUri holds the
     * playlists.
     */
    private static void syncPlaylistDirectory(Context context, Uri dirUri, Uri pathUri, boolean isPhoneStorage) throws MediaScannerRunningError {
        if (!MediaScanner.isMediaScanning()) {
            MediaSyncer.checkNotScanning();
            List<File> files = new ArrayList();
            collectPlaylistFiles(context, files, isPhoneStorage);
            if (files.size() > 0) {
                MediaSyncer.checkNotScanning();
                writePlaylistFiles(context, files, dirUri, pathUri, isPhoneStorage);
            }
        }
    }

    /**
     * For each file, resolves its entries and rewrites the playlist only when the stored copy
     * differs. A scan that starts mid-way returns before the next file, and an exception on one
     * file is logged while the loop moves on.
     */
    private static void writePlaylistFiles(Context context, List<File> files, Uri uri, Uri uriPath, boolean isPhoneStorage) {
        boolean insert;
        if (!MediaScanner.isMediaScanning()) {
            for (File m3u : files) {
                insert = false;
                try {
                    if (MediaScanner.isMediaScanning()) {
                        return;
                    }
                    Map<Long, List<Long>> pl = new HashMap();
                    List<String> paths = new ArrayList();
                    loadCaches(context);
                    // pl collects audio id to positions and paths collects resolved paths in
                    // order; a file with no resolvable entry is skipped.
                    readPlaylistEntries(context, m3u, pl, paths, uri, isPhoneStorage);
                    if (pl.size() > 0) {
                        // The title drops the last four characters, so "Road Trip.m3u" becomes
                        // "Road Trip".
                        String m3uTitle = m3u.getName().substring(0, m3u.getName().length() - 4);
                        // ".plb" is swapped for ".m3u", so "a.plb" becomes "a.m3u"; other names
                        // keep their path.
                        String newPath = m3u.getAbsolutePath().replaceAll("\\.plb", ".m3u");
                        int existingId = getPlaylistId(context, m3uTitle, uriPath);
                        String existingPath = null;
                        // The playlist is rewritten unless a row exists with a _data path, the
                        // member count and the paths in play order match (ignoring case), and the
                        // file at that path exists and is not empty.
                        if (existingId >= 0) {
                            Cursor c;
                            Uri pUri = Uri.withAppendedPath(uriPath, "" + existingId);
                            synchronized (ISyncrApp.databaseLock) {
                                c = MediaStoreUpdater.safeQuery(context, pUri, new String[]{"_data"}, null);
                            }
                            if (c != null) {
                                try {
                                    if (c.moveToFirst()) {
                                        existingPath = c.getString(0);
                                    }
                                } finally {
                                    c.close();
                                }
                            }
                            if (existingPath != null) {
                                Cursor mc;
                                String[] membersCols = new String[]{"audio_id", "play_order", "_data"};
                                // A TreeMap keeps members sorted by play_order, so pathCheck lists
                                // paths in playlist order; the first row for a repeated play_order
                                // wins.
                                Map<Long, String> playOrderMap = new TreeMap();
                                List<String> pathCheck = new ArrayList();
                                synchronized (ISyncrApp.databaseLock) {
                                    mc = MediaStoreUpdater.safeQuery(context, Uri.withAppendedPath(uriPath, existingId + "/members"), membersCols, null);
                                }
                                Integer count = null;
                                if (mc != null) {
                                    if (mc.moveToFirst()) {
                                        count = Integer.valueOf(mc.getCount());
                                        do {
                                            try {
                                                if (!playOrderMap.containsKey(Long.valueOf(mc.getLong(1)))) {
                                                    playOrderMap.put(Long.valueOf(mc.getLong(1)), mc.getString(2));
                                                }
                                            } catch (Exception e) {
                                            }
                                        } while (mc.moveToNext());
                                        pathCheck.addAll(playOrderMap.values());
                                    }
                                    mc.close();
                                }
                                // count stays null when the members query returns no rows, which
                                // forces a rewrite.
                                if (count == null || pl.size() != count.intValue() || pathCheck.size() != paths.size()) {
                                    insert = true;
                                } else {
                                    File m3uOptimized = new File(existingPath);
                                    if (!m3uOptimized.exists() || m3uOptimized.length() <= 0) {
                                        insert = true;
                                    } else {
                                        int i = 0;
                                        // Paths are compared position by position, ignoring case;
                                        // the first mismatch forces a rewrite.
                                        for (String currentPath : paths) {
                                            String compareToPath = (String) pathCheck.get(i);
                                            if (compareToPath == null || !compareToPath.equalsIgnoreCase(currentPath)) {
                                                insert = true;
                                                break;
                                            }
                                            i++;
                                        }
                                    }
                                }
                            } else {
                                insert = true;
                            }
                        } else {
                            insert = true;
                        }
                        if (insert) {
                            storePlaylistPath(context, m3uTitle, uriPath, m3u, newPath, pl);
                        }
                    }
                } catch (Exception ex) {
                    Log2.logException(ex);
                }
            }
        }
    }

    /**
     * A writable playlist file is copied to newPath and the row's _data points at the copy;
     * otherwise _data points at the file itself. Either way the row is created through
     * ensurePlaylist if missing and its members are synced from pl. If the id still cannot be
     * found, nothing is written.
     */
    private static void storePlaylistPath(Context context, String m3uTitle, Uri uriPath, File m3u, String newPath, Map<Long, List<Long>> pl) {
        if (m3u.canWrite()) {
            FileUtils.copyFile(context, m3u.getAbsolutePath(), newPath);
            int newPlId = getPlaylistId(context, m3uTitle, uriPath);
            if (newPlId < 0) {
                // ensurePlaylist creates the name in the external table and, when allowed, in the
                // phone-storage table, whichever uriPath is being synced.
                ensurePlaylist(context, m3uTitle);
                newPlId = getPlaylistId(context, m3uTitle, uriPath);
            }
            if (newPlId >= 0) {
                ContentValues cvq = new ContentValues();
                cvq.put("_data", newPath);
                synchronized (ISyncrApp.databaseLock) {
                    MediaStoreUpdater.safeUpdate(context, Uri.withAppendedPath(uriPath, "" + newPlId), cvq, null);
                }
                syncMembersTable(context, pl, Uri.withAppendedPath(uriPath, newPlId + "/members"), (long) newPlId);
                return;
            }
            return;
        }
        int newPlId2 = getPlaylistId(context, m3uTitle, uriPath);
        if (newPlId2 < 0) {
            ensurePlaylist(context, m3uTitle);
            newPlId2 = getPlaylistId(context, m3uTitle, uriPath);
        }
        if (newPlId2 >= 0) {
            ContentValues cvq2 = new ContentValues();
            cvq2.put("_data", m3u.getAbsolutePath());
            synchronized (ISyncrApp.databaseLock) {
                MediaStoreUpdater.safeUpdate(context, Uri.withAppendedPath(uriPath, "" + newPlId2), cvq2, null);
            }
            syncMembersTable(context, pl, Uri.withAppendedPath(uriPath, newPlId2 + "/members"), (long) newPlId2);
        }
    }

    /**
     * Reads lines after BomInputStream.skipBom, ignoring empty lines and lines starting with '#'.
     * A position is used only when an entry resolves, so lines "#EXTM3U", "a.mp3", "gone.mp3",
     * "b.mp3" give a position 0 and b position 1. A missing file adds nothing, and an IOException
     * keeps what was read so far.
     */
    private static void readPlaylistEntries(Context context, File m3u, Map<Long, List<Long>> values, List<String> paths, Uri uri, boolean isPhoneStorage) {
        BufferedReader bufferedReader = null;
        try {
            if (m3u.exists()) {
                String m3uPath = m3u.getParentFile().getAbsolutePath();
                BomInputStream in = new BomInputStream(new FileInputStream(m3u));
                in.skipBom();
                bufferedReader = new BufferedReader(new InputStreamReader(in), 8192);
                String strLine = bufferedReader.readLine();
                Long pos = Long.valueOf(0);
                while (strLine != null) {
                    if (strLine.length() > 0 && strLine.charAt(0) != '#') {
                        // loadCaches runs before each entry, so a storage change partway through
                        // the file is picked up before the lookup.
                        loadCaches(context);
                        if (matchPlaylistEntry(context, strLine, m3uPath, values, paths, pos, uri, isPhoneStorage)) {
                            pos = Long.valueOf(pos.longValue() + 1);
                        }
                    }
                    strLine = bufferedReader.readLine();
                }
            }
        } catch (IOException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    /**
     * Resolves one playlist line to an audio id, appends pos to that id's list in values and
     * appends the path to paths. Returns false and records nothing when the line is too short, the
     * file does not exist or no id is found.
     */
    private static boolean matchPlaylistEntry(Context context, String strLine, String m3uPath, Map<Long, List<Long>> values, List<String> paths, Long pos, Uri uri, boolean isPhoneStorage) {
        int cleanIndex = strLine.length();
        // Trailing whitespace is trimmed, and fewer than three characters left rejects the line:
        // "a " trims to "a" and is dropped.
        while (cleanIndex > 0 && Character.isWhitespace(strLine.charAt(cleanIndex - 1))) {
            cleanIndex--;
        }
        if (cleanIndex < 3) {
            return false;
        }
        String cleanPath = cleanIndex < strLine.length() ? strLine.substring(0, cleanIndex) : strLine;
        boolean foundMatch = true;
        // Entries resolve against the playlist's folder, with backslashes turned into slashes:
        // folder "/sdcard/Music" and line "Album\01.mp3" give "/sdcard/Music/Album/01.mp3".
        File subFile = new File((m3uPath + "/" + cleanPath).replace("\\", "/").replace("//", "/"));
        if (!subFile.exists()) {
            return false;
        }
        String filePath = subFile.getAbsolutePath().replace("//", "/");
        Long id = null;
        Cursor c;
        // The cache for the chosen volume is tried first; a miss falls back to a _data LIKE query
        // on uri, the same volume's audio table.
        if (!isPhoneStorage && externalMediaIds.containsKey(filePath)) {
            id = (Long) externalMediaIds.get(filePath);
            paths.add(filePath);
        } else if (isPhoneStorage && phoneStorageIds.size() != 0 && phoneStorageIds.containsKey(filePath)) {
            id = (Long) phoneStorageIds.get(filePath);
            paths.add(filePath);
        } else {
            foundMatch = false;
            synchronized (ISyncrApp.databaseLock) {
                c = MediaStoreUpdater.safeQuery(context, uri, new String[]{"_id"}, "_data LIKE " + DatabaseUtils.sqlEscapeString(filePath));
            }
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        id = Long.valueOf(c.getLong(0));
                        foundMatch = true;
                        paths.add(filePath);
                    }
                } finally {
                    c.close();
                }
            }
        }
        if (id == null) {
            return false;
        }
        try {
            // Positions are appended in call order, so a song listed twice ends up with both
            // positions in one list.
            List<Long> pList = (List<Long>) values.get(id);
            if (pList != null) {
                values.remove(id);
            } else {
                pList = new ArrayList();
            }
            pList.add(pos);
            values.put(id, pList);
            return foundMatch;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lists candidate playlist files from every folder that holds an audio file on the chosen
     * volume, plus every ancestor of those folders.
     */
    private static void collectPlaylistFiles(Context context, List<File> files, boolean isPhoneStorage) {
        if (!MediaScanner.isMediaScanning()) {
            List<String> folderList = new ArrayList();
            // Uses the external table unless phone storage is both queryable and requested.
            if (!ExternalStorage.canQueryPhoneStorage(context) || !isPhoneStorage) {
                collectDataPaths(context, folderList, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            } else if (isPhoneStorage) {
                collectDataPaths(context, folderList, phoneStorageMediaUri);
            } else {
                collectDataPaths(context, folderList, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            }
            Set<File> dirs = new HashSet();
            for (String addPath : folderList) {
                File singleFile = new File(addPath);
                if (!(singleFile == null || singleFile.getParentFile() == null)) {
                    File singleFolder = singleFile.getParentFile();
                    // add returns false once a folder is already in the set, which ends the climb
                    // because its ancestors were added at that time. "/s/M/A/1.mp3" adds /s/M/A,
                    // /s/M, /s and /, and a later "/s/M/B/2.mp3" adds only /s/M/B.
                    while (dirs.add(singleFolder)) {
                        singleFolder = singleFolder.getParentFile();
                        if (singleFolder == null) {
                            break;
                        }
                    }
                }
            }
            for (File singleFolder : dirs) {
                try {
                    // A folder that cannot be listed gives null or throws, and is skipped.
                    File[] fileArray = singleFolder.listFiles(audioFileFilter);
                    if (fileArray != null) {
                        for (File songFile : fileArray) {
                            files.add(songFile);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Among rows whose title matches, keeps the _data of the row with the highest sum of
     * TrackDatabase.matchScore for artist and album. On a tie the earlier row stays, and null
     * comes back when no row matches.
     */
    private static String findBestPath(Context context, Uri storeUri, String title, String artist, String album) {
        Cursor c = null;
        synchronized (ISyncrApp.databaseLock) {
            // The title column is matched exactly, and the album is scored against the album
            // column below.
            c = MediaStoreUpdater.safeQuery(context, storeUri, new String[]{"artist", "album", "_id", "_data"}, "title=" + DatabaseUtils.sqlEscapeString(title));
        }
        String filePath = null;
        int score = -1;
        if (c != null) {
            try {
                if (c.moveToNext()) {
                    do {
                        Thread.yield();
                        String cArtist = c.getString(c.getColumnIndex("artist"));
                        // Null or "<unknown>" values are compared as "Unknown".
                        if (cArtist == null || cArtist.equalsIgnoreCase("<unknown>")) {
                            cArtist = "Unknown";
                        }
                        String cAlbum = c.getString(c.getColumnIndex("album"));
                        if (cAlbum == null || cAlbum.equalsIgnoreCase("<unknown>")) {
                            cAlbum = "Unknown";
                        }
                        int tempScore = ((0 + TrackDatabase.matchScore(artist, cArtist)) + TrackDatabase.matchScore(album, cAlbum));
                        if (tempScore > score) {
                            score = tempScore;
                            filePath = c.getString(c.getColumnIndex("_data"));
                        }
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return filePath;
    }

    /**
     * Appends every _data value of storeUri to folderList, nulls included; moveToNext on a fresh
     * cursor lands on the first row.
     */
    private static void collectDataPaths(Context context, List<String> folderList, Uri storeUri) {
        Cursor c = null;
        synchronized (ISyncrApp.databaseLock) {
            c = MediaStoreUpdater.safeQuery(context, storeUri, new String[]{"_data"}, null);
        }
        if (c != null) {
            try {
                if (c.moveToNext()) {
                    int col = c.getColumnIndex("_data");
                    do {
                        folderList.add(c.getString(col));
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Builds one PlaylistInfo per name row in MediaStore's playlist table, keeping duplicates.
     */
    private static List<PlaylistInfo> loadPlaylists(Context context) {
        List<PlaylistInfo> playlists = new ArrayList();
        Cursor cursorPl = null;
        synchronized (ISyncrApp.databaseLock) {
            cursorPl = MediaStoreUpdater.safeQuery(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"name"}, null);
        }
        if (cursorPl != null) {
            try {
                if (cursorPl.moveToFirst()) {
                    do {
                        playlists.add(new PlaylistInfo(context, cursorPl.getString(0)));
                    } while (cursorPl.moveToNext());
                }
            } finally {
                cursorPl.close();
            }
        }
        return playlists;
    }

    /**
     * Each row of externalPlaylistsUri is wrapped in a Playlist2 built from the cursor while it is
     * positioned on that row.
     */
    private static List<Playlist2> loadPlaylistFiles(Context context) {
        String[] cols = new String[]{"_data", "_id", "name"};
        List<Playlist2> m3u2s = new ArrayList();
        if (ExternalStorage.canQueryPlaylists(context)) {
            Cursor c = null;
            synchronized (ISyncrApp.databaseLock) {
                c = MediaStoreUpdater.safeQuery(context, externalPlaylistsUri, cols, null);
            }
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        do {
                            m3u2s.add(new Playlist2(c));
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
        }
        return m3u2s;
    }

    /**
     * Checks each playlist table first without deleting; verified stays true only when
     * hasValidEntries returns true for every table checked, and only otherwise does a second pass
     * delete invalid rows in the same tables. Three empty tables leave verified true, and nothing
     * is deleted.
     */
    private static void verifyPlaylistTables(Context context, MountDevice mountDevice) {
        if (!MediaScanner.isMediaScanning()) {
            boolean verified = true;
            if (ExternalStorage.canQueryPlaylists(context)) {
                // The & operators do not short-circuit, so every table is checked even after one
                // returns false.
                verified = true & hasValidEntries(context, externalPlaylistsUri, true);
            }
            verified &= hasValidEntries(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true);
            if (ExternalStorage.canQueryPhoneStorage(context)) {
                verified &= hasValidEntries(context, phoneStoragePlaylistsUri, true);
            }
            if (!verified) {
                if (ExternalStorage.canQueryPlaylists(context)) {
                    hasValidEntries(context, externalPlaylistsUri, false);
                }
                hasValidEntries(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, false);
                if (ExternalStorage.canQueryPhoneStorage(context)) {
                    hasValidEntries(context, phoneStoragePlaylistsUri, false);
                }
            }
        }
    }

    // Returns false once a usable row is seen; unusable rows are deleted unless verifyOnly is set
    private static boolean hasValidEntries(Context context, Uri uri, boolean verifyOnly) {
        boolean verified = true;
        try {
            List<String> found = new ArrayList();
            Cursor c = null;
            synchronized (ISyncrApp.databaseLock) {
                c = MediaStoreUpdater.safeQuery(context, uri, allColumns, null);
            }
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        int col = c.getColumnIndex("_data");
                        int nameCol = c.getColumnIndex("name");
                        int idCol = c.getColumnIndex("_id");
                        do {
                            // A row is invalid if: _data is null on a new SDK with the
                            // manufacturer flag set; the path repeats an earlier usable one; the
                            // path is empty; the file exists with content but its name starts with
                            // "._"; or the file is missing or empty and the path ends in ".m3u".
                            boolean invalid = false;
                            String path = c.getString(col);
                            // A null path outside that case is treated as usable and is added to
                            // found.
                            if (DeviceCapabilities.isNewSdk() && path == null && isSamsung) {
                                invalid = true;
                            } else if (path != null) {
                                if (found.contains(path)) {
                                    invalid = true;
                                }
                                if (!invalid && path.length() <= 0) {
                                    invalid = true;
                                }
                                if (!invalid) {
                                    File store = new File(path);
                                    if (store.exists() && store.length() != 0) {
                                        if (store.getName().startsWith("._")) {
                                            invalid = true;
                                        }
                                    } else if (store.getAbsolutePath().toLowerCase(Locale.US).endsWith(".m3u")) {
                                        invalid = true;
                                    }
                                }
                            }
                            if (invalid) {
                                if (!verifyOnly) {
                                    c.getString(nameCol);
                                    // Invalid rows are deleted one at a time by _id while the
                                    // cursor is still open.
                                    Uri fileUri = ContentUris.withAppendedId(uri, (long) c.getInt(idCol));
                                    synchronized (ISyncrApp.databaseLock) {
                                        MediaStoreUpdater.safeDelete(context, fileUri, (String) null);
                                    }
                                }
                            } else {
                                found.add(path);
                                verified = false;
                            }
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a failed delete, returns false, which makes
            // verifyPlaylistTables run its deleting pass.
            return false;
        }
        return verified;
    }

    /**
     * For each MediaStore playlist with members, every matching Playlist2 gets addTo, and with no
     * match the playlist's updateLastPath runs instead. For a playlist without members, matching
     * Playlist2 entries are cleared and dropped from m3u2s, so later playlists no longer see them.
     */
    private static void applyPlaylistChanges(Context context, List<Playlist2> m3u2s, List<PlaylistInfo> playlists) {
        for (PlaylistInfo pi : playlists) {
            if (pi.hasMembers(context)) {
                boolean added = false;
                List<Playlist2> clones = new ArrayList(m3u2s);
                int len = clones.size();
                for (int i = 0; i < len; i++) {
                    Playlist2 m3u2 = (Playlist2) clones.get(i);
                    if (m3u2.matches(pi)) {
                        m3u2.addTo(context, pi);
                        added = true;
                    }
                }
                if (!added) {
                    pi.updateLastPath(context);
                }
            } else {
                // Looping over a copy lets this loop remove entries from m3u2s while it iterates.
                List<Playlist2> clones2 = new ArrayList(m3u2s);
                int len2 = clones2.size();
                for (int i2 = 0; i2 < len2; i2++) {
                    Playlist2 m3u = (Playlist2) clones2.get(i2);
                    if (m3u.matches(pi)) {
                        m3u.clear(context);
                        m3u2s.remove(m3u);
                    }
                }
            }
        }
    }

    /**
     * Deletes every row under uri with no selection; it is used on members URIs.
     */
    private static void deleteAllRows(Context context, Uri uri) {
        synchronized (ISyncrApp.databaseLock) {
            MediaStoreUpdater.safeDelete(context, uri, (String) null);
        }
    }

    /**
     * Empties only the two audio caches; videoIds keeps its entries until loadCaches finds that
     * storage changed. The next loadCaches fetches the audio tables again because the caches are
     * empty.
     */
    public static void clearCaches() {
        externalMediaIds.clear();
        phoneStorageIds.clear();
    }

    /**
     * Refills the caches from the provider when storage changed or a cache is empty; while a scan
     * runs, it clears the audio caches instead. An empty external audio table makes every call
     * query it again.
     */
    private static void loadCaches(Context context) {
        if (!MediaScanner.isMediaScanning()) {
            // The scan result's paths are joined with no separator to form the storage key, so
            // ["/a", "/b"] gives "/a/b"; updateStatus is called on every call made outside a scan.
            ScanResult scanResult = StorageConfig.getScanResult(context);
            ISyncrApp.updateStatus(context, scanResult);
            boolean needsUpdate = false;
            String storageState = "";
            for (String path : scanResult.paths) {
                storageState = storageState + path;
            }
            if (!storageState.equals(lastStorageState)) {
                needsUpdate = true;
            }
            // A reload clears both audio caches together and stores the new key, so the
            // phone-storage refill below also runs when phone storage is queryable.
            if (externalMediaIds.size() == 0 || needsUpdate) {
                externalMediaIds.clear();
                phoneStorageIds.clear();
                lastStorageState = storageState;
                Cursor cursor = null;
                synchronized (ISyncrApp.databaseLock) {
                    cursor = MediaStoreUpdater.safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id"}, null);
                }
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                externalMediaIds.put(cursor.getString(0), Long.valueOf(cursor.getLong(1)));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            // Video ids are refreshed on their own test, so an empty video table is queried again
            // on each call.
            if (videoIds.size() == 0 || needsUpdate) {
                videoIds.clear();
                Cursor cursor = null;
                synchronized (ISyncrApp.databaseLock) {
                    cursor = MediaStoreUpdater.safeQuery(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id"}, null);
                }
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                videoIds.put(cursor.getString(0), Long.valueOf(cursor.getLong(1)));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            // phoneStorageIds is filled only here and only when phone storage can be queried;
            // otherwise it stays empty.
            if (ExternalStorage.canQueryPhoneStorage(context) && (phoneStorageIds.size() == 0 || needsUpdate)) {
                Cursor cursor = null;
                synchronized (ISyncrApp.databaseLock) {
                    cursor = MediaStoreUpdater.safeQuery(context, phoneStorageMediaUri, new String[]{"_data", "_id"}, null);
                }
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                phoneStorageIds.put(cursor.getString(0), Long.valueOf(cursor.getLong(1)));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            return;
        }
        clearCaches();
    }

    /**
     * Returns true if the name already exists or exists after the insert; the follow-up query, not
     * the insert's result, decides success.
     */
    private static boolean createPlaylistIfMissing(Context context, String playlist, Uri uri) {
        if (getPlaylistId(context, playlist, uri) < 0) {
            ContentValues cv = new ContentValues(1);
            cv.put("name", playlist);
            synchronized (ISyncrApp.databaseLock) {
                MediaStoreUpdater.safeInsert(context, uri, cv);
            }
            if (getPlaylistId(context, playlist, uri) < 0) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Returns "" when no row has that _id; callers test length() > 0 to detect that.
     */
    private static String getPlaylistName(Context context, long id, Uri uri) {
        Cursor c = null;
        synchronized (ISyncrApp.databaseLock) {
            c = MediaStoreUpdater.safeQuery(context, uri, new String[]{"name"}, "_id = " + id);
        }
        String name = "";
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    name = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return name;
    }

    /**
     * Returns the first matching _id for an exact name, or -1 when there is none or the query
     * returns no cursor; sqlEscapeString makes quotes in the name part of the SQL literal.
     */
    public static int getPlaylistId(Context context, String playlist, Uri uri) {
        String selection = "name = " + DatabaseUtils.sqlEscapeString(playlist);
        Cursor playlistCursor = null;
        synchronized (ISyncrApp.databaseLock) {
            playlistCursor = MediaStoreUpdater.safeQuery(context, uri, new String[]{"_id"}, selection);
        }
        int result = -1;
        if (playlistCursor != null) {
            try {
                if (playlistCursor.moveToFirst()) {
                    result = playlistCursor.getInt(0);
                }
            } finally {
                playlistCursor.close();
            }
        }
        return result;
    }

    /**
     * Runs the same diff as syncMembersTable, but on externalPlaylistsUri members keyed by
     * audio_data_hashcode, with wanted positions in OffsetList.values and each new row taking
     * OffsetList.label as audio_data. storeValues is consumed: matched keys are removed, and
     * whatever remains is inserted.
     */
    private static void syncPlaylistMembers(Context context, Map<Long, OffsetList> storeValues, Long playlistId) {
        Uri uri = Uri.withAppendedPath(externalPlaylistsUri, playlistId + "/members");
        List<Long> currentPosition = null;
        // Current rows are grouped as hashcode to the list of their play_order values.
        String[] playlistProjection = new String[]{"audio_data_hashcode", "play_order"};
        Map<Long, List<Long>> currentValues = new HashMap();
        Cursor cursorPli = null;
        synchronized (ISyncrApp.databaseLock) {
            cursorPli = MediaStoreUpdater.safeQuery(context, uri, playlistProjection, null);
        }
        if (cursorPli != null) {
            try {
                if (cursorPli.moveToFirst()) {
                    do {
                        Long parentId = Long.valueOf(cursorPli.getLong(0));
                        Long localId = Long.valueOf(cursorPli.getLong(1));
                        if (currentValues.containsKey(parentId)) {
                            List<Long> currentLocals = (List) currentValues.get(parentId);
                            currentLocals.add(localId);
                            currentValues.remove(parentId);
                            currentPosition = currentLocals;
                        } else {
                            currentPosition = new ArrayList();
                            currentPosition.add(localId);
                        }
                        currentValues.put(parentId, currentPosition);
                    } while (cursorPli.moveToNext());
                }
            } finally {
                cursorPli.close();
            }
        }
        List<ContentValues> changes = new ArrayList();
        List<String> changeSelections = new ArrayList();
        List<String> deletions = new ArrayList();
        Map<Long, List<Long>> tempValues = new HashMap(currentValues);
        for (Long parentId2 : tempValues.keySet()) {
            if (storeValues.containsKey(parentId2)) {
                List<Long> currentLocals2 = (List) tempValues.get(parentId2);
                OffsetList newPositionList = (OffsetList) storeValues.get(parentId2);
                if (currentLocals2.size() > newPositionList.values.size()) {
                    List<Long> clones = new ArrayList(newPositionList.values);
                    int size = clones.size();
                    for (int x = 0; x < size; x++) {
                        Long dupeId = (Long) clones.get(x);
                        if (currentLocals2.contains(dupeId)) {
                            currentLocals2.remove(dupeId);
                            newPositionList.values.remove(dupeId);
                        }
                    }
                    if (newPositionList.values.size() > 0) {
                        for (Long ol : (List<Long>) newPositionList.values) {
                            Long x2 = (Long) currentLocals2.get(0);
                            currentLocals2.remove(0);
                            ContentValues cvs = new ContentValues();
                            cvs.put("play_order", ol);
                            changes.add(cvs);
                            String where = "audio_data_hashcode = " + parentId2;
                            changeSelections.add(where + " AND play_order = " + x2);
                        }
                    }
                    for (Long nl : currentLocals2) {
                        String where2 = "audio_data_hashcode = " + parentId2;
                        deletions.add(where2 + " AND play_order = " + nl);
                    }
                    storeValues.remove(parentId2);
                } else if (newPositionList.values.size() > currentLocals2.size()) {
                    List<Long> clones3 = new ArrayList(newPositionList.values);
                    int size3 = clones3.size();
                    for (int x5 = 0; x5 < size3; x5++) {
                        Long dupeId3 = (Long) clones3.get(x5);
                        if (currentLocals2.contains(dupeId3)) {
                            currentLocals2.remove(dupeId3);
                            newPositionList.values.remove(dupeId3);
                        }
                    }
                    if (currentValues.size() > 0) {
                        for (Long nl2 : currentLocals2) {
                            Long ol3 = (Long) newPositionList.values.get(0);
                            newPositionList.values.remove(0);
                            ContentValues cvs4 = new ContentValues();
                            cvs4.put("play_order", ol3);
                            changes.add(cvs4);
                            String where4 = "audio_data_hashcode = " + parentId2;
                            changeSelections.add(where4 + " AND play_order = " + nl2);
                        }
                    }
                    storeValues.remove(parentId2);
                    // The replacement carries over the label and the positions still left, which
                    // the insert step below turns into rows.
                    OffsetList replacement = new OffsetList(new MediaSyncer());
                    replacement.label = newPositionList.label;
                    replacement.values = newPositionList.values;
                    storeValues.put(parentId2, replacement);
                } else {
                    List<Long> clones2 = new ArrayList(newPositionList.values);
                    int size2 = clones2.size();
                    for (int x3 = 0; x3 < size2; x3++) {
                        Long dupeId2 = (Long) clones2.get(x3);
                        if (currentLocals2.contains(dupeId2)) {
                            currentLocals2.remove(dupeId2);
                            newPositionList.values.remove(dupeId2);
                        }
                    }
                    if (newPositionList.values.size() > 0) {
                        for (Long ol2 : (List<Long>) newPositionList.values) {
                            Long x4 = (Long) currentLocals2.get(0);
                            currentLocals2.remove(0);
                            ContentValues cvs2 = new ContentValues();
                            cvs2.put("play_order", ol2);
                            changes.add(cvs2);
                            String where3 = "audio_data_hashcode = " + parentId2;
                            changeSelections.add(where3 + " AND play_order = " + x4);
                        }
                    }
                    storeValues.remove(parentId2);
                }
            } else {
                currentValues.remove(parentId2);
                deletions.add("audio_data_hashcode = " + parentId2);
            }
        }
        // Writes follow the same order as syncMembersTable: deletions, then play_order moves, then
        // inserts of label, position and hashcode.
        if (deletions.size() > 0) {
            synchronized (ISyncrApp.databaseLock) {
                MediaStoreUpdater.deleteWithSelections(context, uri, deletions);
            }
        }
        if (changeSelections.size() > 0) {
            synchronized (ISyncrApp.databaseLock) {
                MediaStoreUpdater.batchUpdateWithSelections(context, uri, changes, changeSelections);
            }
        }
        if (storeValues.size() > 0) {
            List<ContentValues> addCvs = new ArrayList();
            for (Long selLong : storeValues.keySet()) {
                OffsetList subItemList = (OffsetList) storeValues.get(selLong);
                for (Long position : (List<Long>) subItemList.values) {
                    ContentValues cvs3 = new ContentValues();
                    cvs3.put("audio_data", subItemList.label);
                    cvs3.put("play_order", position);
                    cvs3.put("audio_data_hashcode", selLong);
                    addCvs.add(cvs3);
                }
            }
            synchronized (ISyncrApp.databaseLock) {
                MediaStoreUpdater.bulkInsert(context, uri, addCvs);
            }
        }
    }

    /**
     * Makes a members table match storeValues, a map from audio_id to wanted play_order positions.
     * Rows already at a wanted position stay, other rows are moved with updates, surplus rows are
     * deleted and leftover positions are inserted. storeValues is changed in place.
     */
    private static void syncMembersTable(Context context, Map<Long, List<Long>> storeValues, Uri uri, long playlistId) {
        String[] playlistProjection = new String[]{"audio_id", "play_order"};
        Cursor cursorPli = null;
        synchronized (ISyncrApp.databaseLock) {
            cursorPli = MediaStoreUpdater.safeQuery(context, uri, playlistProjection, null);
        }
        // Current rows are grouped as audio_id to their play_order values: rows (7,0), (7,3) and
        // (9,1) give {7: [0, 3], 9: [1]}.
        Map<Long, List<Long>> currentValues = new HashMap();
        if (cursorPli != null) {
            try {
                if (cursorPli.moveToFirst()) {
                    do {
                        Long parentId = Long.valueOf(cursorPli.getLong(0));
                        Long localId = Long.valueOf(cursorPli.getLong(1));
                        List<Long> currentLocals;
                        if (currentValues.containsKey(parentId)) {
                            currentLocals = (List) currentValues.get(parentId);
                            currentLocals.add(localId);
                            currentValues.remove(parentId);
                            currentValues.put(parentId, currentLocals);
                        } else {
                            currentLocals = new ArrayList();
                            currentLocals.add(localId);
                            currentValues.put(parentId, currentLocals);
                        }
                    } while (cursorPli.moveToNext());
                }
            } finally {
                cursorPli.close();
            }
        }
        List<ContentValues> changes = new ArrayList();
        List<String> changeSelections = new ArrayList();
        List<String> deletions = new ArrayList();
        Map<Long, List<Long>> tempValues = new HashMap(currentValues);
        for (Long parentId2 : tempValues.keySet()) {
            // Ids present now but not wanted lose all their rows; the rest are diffed after the
            // positions common to both sides are dropped.
            if (storeValues.containsKey(parentId2)) {
                List<Long> currentLocals2 = (List) tempValues.get(parentId2);
                List<Long> newPositionList = (List) storeValues.get(parentId2);
                // With more current rows than wanted, each remaining wanted position reuses the
                // next current row through an update, and the rest are deleted. Current [0, 3, 6]
                // with wanted [3] leaves nothing to move and deletes the rows at 0 and 6.
                if (currentLocals2.size() > newPositionList.size()) {
                    List<Long> clones = new ArrayList(newPositionList);
                    int size = clones.size();
                    for (int x = 0; x < size; x++) {
                        Long dupeId = (Long) clones.get(x);
                        if (currentLocals2.contains(dupeId)) {
                            currentLocals2.remove(dupeId);
                            newPositionList.remove(dupeId);
                        }
                    }
                    if (newPositionList.size() > 0) {
                        for (Long ol : newPositionList) {
                            Long x2 = (Long) currentLocals2.get(0);
                            currentLocals2.remove(0);
                            ContentValues cvs = new ContentValues();
                            cvs.put("play_order", ol);
                            changes.add(cvs);
                            String where = "audio_id = " + parentId2;
                            changeSelections.add(where + " AND play_order = " + x2);
                        }
                    }
                    for (Long nl : currentLocals2) {
                        String where2 = "audio_id = " + parentId2;
                        deletions.add(where2 + " AND play_order = " + nl);
                    }
                    storeValues.remove(parentId2);
                } else if (newPositionList.size() > currentLocals2.size()) {
                    List<Long> clones3 = new ArrayList(newPositionList);
                    int size3 = clones3.size();
                    for (int x5 = 0; x5 < size3; x5++) {
                        Long dupeId3 = (Long) clones3.get(x5);
                        if (currentLocals2.contains(dupeId3)) {
                            currentLocals2.remove(dupeId3);
                            newPositionList.remove(dupeId3);
                        }
                    }
                    if (currentLocals2.size() > 0) {
                        for (Long nl2 : currentLocals2) {
                            Long ol3 = (Long) newPositionList.get(0);
                            newPositionList.remove(0);
                            ContentValues cvs4 = new ContentValues();
                            cvs4.put("play_order", ol3);
                            changes.add(cvs4);
                            String where4 = "audio_id = " + parentId2;
                            changeSelections.add(where4 + " AND play_order = " + nl2);
                        }
                    }
                    storeValues.remove(parentId2);
                    storeValues.put(parentId2, newPositionList);
                } else {
                    List<Long> clones2 = new ArrayList(newPositionList);
                    int size2 = clones2.size();
                    for (int x3 = 0; x3 < size2; x3++) {
                        Long dupeId2 = (Long) clones2.get(x3);
                        if (currentLocals2.contains(dupeId2)) {
                            currentLocals2.remove(dupeId2);
                            newPositionList.remove(dupeId2);
                        }
                    }
                    if (newPositionList.size() > 0) {
                        for (Long ol2 : newPositionList) {
                            Long x4 = (Long) currentLocals2.get(0);
                            currentLocals2.remove(0);
                            ContentValues cvs2 = new ContentValues();
                            cvs2.put("play_order", ol2);
                            changes.add(cvs2);
                            String where3 = "audio_id = " + parentId2;
                            changeSelections.add(where3 + " AND play_order = " + x4);
                        }
                    }
                    storeValues.remove(parentId2);
                }
            } else {
                // currentValues is edited while the loop runs over tempValues, its copy, so the
                // iteration is not disturbed.
                currentValues.remove(parentId2);
                deletions.add("audio_id = " + parentId2);
            }
        }
        // Deletions run first, then updates selected by audio_id and old play_order, then inserts.
        if (deletions.size() > 0) {
            synchronized (ISyncrApp.databaseLock) {
                MediaStoreUpdater.deleteWithSelections(context, uri, deletions);
            }
        }
        if (changeSelections.size() > 0) {
            synchronized (ISyncrApp.databaseLock) {
                MediaStoreUpdater.batchUpdateWithSelections(context, uri, changes, changeSelections);
            }
        }
        // Keys left in storeValues are ids with no current row or with extra positions; each
        // position becomes one row, and a failed insert is ignored.
        if (storeValues.size() > 0) {
            List<ContentValues> addCvs = new ArrayList();
            for (Long selLong : storeValues.keySet()) {
                for (Long cv : storeValues.get(selLong)) {
                    ContentValues cvs3 = new ContentValues();
                    cvs3.put("play_order", cv);
                    cvs3.put("audio_id", selLong);
                    addCvs.add(cvs3);
                }
            }
            try {
                synchronized (ISyncrApp.databaseLock) {
                    MediaStoreUpdater.bulkInsert(context, uri, addCvs);
                }
            } catch (Exception e) {
            }
        }
        // When anything changed, the playlist is mirrored into externalPlaylistsUri. Its name is
        // read from MediaStore's playlist table, exportPlaylist creates a row if that name is
        // missing there, and the members are rebuilt from MediaStore's members.
        if ((deletions.size() > 0 || changeSelections.size() > 0 || storeValues.size() > 0) && ExternalStorage.canQueryPlaylists(context)) {
            String playlistName = getPlaylistName(context, playlistId, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
            long extPlaylistId = -1;
            if (playlistName.length() > 0) {
                extPlaylistId = (long) getPlaylistId(context, playlistName, externalPlaylistsUri);
            }
            if (extPlaylistId < 0) {
                exportPlaylist(context, playlistId);
                extPlaylistId = (long) getPlaylistId(context, playlistName, externalPlaylistsUri);
            }
            if (extPlaylistId > -1) {
                rebuildPlaylistMembers(context, playlistId, extPlaylistId);
            }
        }
    }

    /**
     * Reads playlistId's members from MediaStore and groups play_order values by _data_hashcode,
     * with _data as the label. It passes highestPosition to each OffsetList's subtractFrom, then
     * diffs the result into xplaylistId's members in externalPlaylistsUri. A playlist with no
     * members leaves the external table unchanged.
     */
    public static void rebuildPlaylistMembers(Context context, long playlistId, long xplaylistId) {
        Map<Long, OffsetList> storeValues = new HashMap();
        String[] membersProjection = new String[]{"_data", "_data_hashcode", "play_order"};
        Uri uriMembers = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursorCl = null;
        synchronized (ISyncrApp.databaseLock) {
            cursorCl = MediaStoreUpdater.safeQuery(context, uriMembers, membersProjection, null);
        }
        long highestPosition = -1;
        if (cursorCl != null) {
            try {
                if (cursorCl.moveToFirst()) {
                    do {
                        OffsetList offsetList;
                        String audioData = cursorCl.getString(0);
                        Long dataHashCode = Long.valueOf(cursorCl.getLong(1));
                        Long playOrder = Long.valueOf(cursorCl.getLong(2));
                        if (playOrder.longValue() > highestPosition) {
                            highestPosition = playOrder.longValue();
                        }
                        if (storeValues.containsKey(dataHashCode)) {
                            offsetList = (OffsetList) storeValues.get(dataHashCode);
                            // A later row with the same hash but a different _data adds no
                            // position; only positions of rows matching the first label are kept.
                            if (offsetList.label.equals(audioData)) {
                                offsetList.addValue(playOrder);
                            }
                            storeValues.remove(dataHashCode);
                        } else {
                            offsetList = new OffsetList(new MediaSyncer());
                            offsetList.label = audioData;
                            offsetList.addValue(playOrder);
                        }
                        storeValues.put(dataHashCode, offsetList);
                    } while (cursorCl.moveToNext());
                }
            } finally {
                cursorCl.close();
            }
        }
        if (storeValues.size() > 0) {
            // Iterating a copy of the map allows the remove and put on storeValues inside the
            // loop.
            for (Long key : new HashMap<Long, OffsetList>(storeValues).keySet()) {
                long keyLong = key.longValue();
                OffsetList offsetList2 = (OffsetList) storeValues.get(Long.valueOf(keyLong));
                offsetList2.subtractFrom(Long.valueOf(highestPosition));
                storeValues.remove(Long.valueOf(keyLong));
                storeValues.put(Long.valueOf(keyLong), offsetList2);
            }
            syncPlaylistMembers(context, storeValues, Long.valueOf(xplaylistId));
        }
    }

    /**
     * Returns the number of rows at uri, or 0 when the cursor is null or empty.
     */
    public static long countRows(Context context, Uri uri) {
        Cursor cursorPli = null;
        synchronized (ISyncrApp.databaseLock) {
            cursorPli = MediaStoreUpdater.safeQuery(context, uri, new String[]{"audio_id"}, null);
        }
        long rowCount = 0;
        if (cursorPli != null) {
            try {
                if (cursorPli.moveToFirst()) {
                    rowCount = (long) cursorPli.getCount();
                }
            } finally {
                cursorPli.close();
            }
        }
        return rowCount;
    }

    /**
     * Adds a row to externalPlaylistsUri with the name and _data of playlistId from MediaStore's
     * table and returns the insert's Uri. When no name is found, nothing is inserted and null
     * comes back; dataText stays "" when there is no _data row.
     */
    public static Uri exportPlaylist(Context context, long playlistId) {
        String playlistName = getPlaylistName(context, playlistId, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
        Uri exportedPlaylistUri = null;
        Cursor cursor = null;
        synchronized (ISyncrApp.databaseLock) {
            cursor = MediaStoreUpdater.safeQuery(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_id = " + playlistId);
        }
        String dataText = "";
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    dataText = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (playlistName.length() > 0) {
            ContentValues newCv = new ContentValues();
            newCv.put("name", playlistName);
            newCv.put("_data", dataText);
            synchronized (ISyncrApp.databaseLock) {
                exportedPlaylistUri = MediaStoreUpdater.safeInsert(context, externalPlaylistsUri, newCv);
            }
        }
        return exportedPlaylistUri;
    }

    /**
     * Drops the named playlist's row from each table that can be queried, looking up the id
     * separately in each.
     */
    public static void removePlaylistRows(Context context, String title) {
        int playlistId = getPlaylistId(context, title, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
        if (playlistId > -1) {
            deleteRowById(context, playlistId, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
        }
        if (ExternalStorage.canQueryPhoneStorage(context)) {
            playlistId = getPlaylistId(context, title, phoneStoragePlaylistsUri);
            if (playlistId > -1) {
                deleteRowById(context, playlistId, phoneStoragePlaylistsUri);
            }
        }
        if (ExternalStorage.canQueryPlaylists(context)) {
            playlistId = getPlaylistId(context, title, externalPlaylistsUri);
            if (playlistId >= -1) {
                deleteRowById(context, playlistId, externalPlaylistsUri);
            }
        }
    }

    /**
     * Negative ids are ignored, and any failure of the delete is swallowed.
     */
    private static void deleteRowById(Context context, int playlistId, Uri uri) {
        if (playlistId >= 0) {
            try {
                Uri deleteUri = Uri.withAppendedPath(uri, playlistId + "");
                synchronized (ISyncrApp.databaseLock) {
                    MediaStoreUpdater.safeDelete(context, deleteUri, (String) null);
                }
            } catch (Exception e) {
            }
        }
    }
}
