// Stand-in for the Android media provider (MediaStore, authority "media"), which Robolectric lacks.
// For runs and tests only: an in-memory SQLite store per volume ("external", "internal") serving
// audio/video/images media and files (one `files` table, told apart by media_type as on Android),
// audio playlists and their members, audio genres and their members. Selections, selection args
// and sort orders go to SQLite as given. Deleting a media/file row also deletes its file on disk,
// as the real provider does. Other volumes and OEM tables (phoneStorage, music_playlists) are
// unknown here and throw IllegalArgumentException, as on a stock device. No files are opened
// through it (openFile throws FileNotFoundException): Robolectric's ParcelFileDescriptor.close
// needs --add-opens java.base/java.io on JDK 17, and the app only opens a row to flush it.
package stub.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaProviderStub extends ContentProvider {
    public static final String AUTHORITY = "media";

    /** Columns of a media/file row, besides _id (MediaStore.MediaColumns / Audio.AudioColumns / Files.FileColumns). */
    private static final String[] FILE_COLUMNS = {
        "_data TEXT", "_display_name TEXT", "format INTEGER", "media_type INTEGER NOT NULL DEFAULT 0",
        "date_added INTEGER", "title TEXT", "artist TEXT", "album TEXT", "album_id INTEGER", "album_key TEXT",
        "composer TEXT", "duration INTEGER", "year INTEGER", "track INTEGER", "bookmark INTEGER",
        "is_music INTEGER NOT NULL DEFAULT 0", "is_podcast INTEGER NOT NULL DEFAULT 0",
        "is_ringtone INTEGER NOT NULL DEFAULT 0", "is_notification INTEGER NOT NULL DEFAULT 0",
        "is_alarm INTEGER NOT NULL DEFAULT 0", "resolution TEXT"};

    private static final Pattern PATH = Pattern.compile(
        "(audio/media|video/media|images/media|file|audio/playlists|audio/genres)(?:/(\\d+)(?:/(members)(?:/(\\d+))?)?)?");

    private final Map<String, SQLiteDatabase> volumes = new HashMap<>();

    /** Registers a fresh provider for authority "media" in the current Robolectric test. */
    public static MediaProviderStub register() {
        return org.robolectric.Robolectric.setupContentProvider(MediaProviderStub.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db(String volume) {
        if (!"external".equals(volume) && !"internal".equals(volume)) {
            throw new IllegalArgumentException("Volume " + volume + " not found");
        }
        SQLiteDatabase db = volumes.get(volume);
        if (db == null) {
            db = SQLiteDatabase.create(null);
            StringBuilder cols = new StringBuilder();
            StringBuilder names = new StringBuilder();
            for (String c : FILE_COLUMNS) {
                cols.append(", ").append(c);
                names.append(", f.").append(c.substring(0, c.indexOf(' ')));
            }
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT" + cols + ")");
            db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, name TEXT, date_added INTEGER)");
            db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
            db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " audio_id INTEGER NOT NULL, genre_id INTEGER NOT NULL, UNIQUE (audio_id, genre_id))");
            // A members row shows the audio columns too; its _id is the map row (playlists) or the audio id (genres).
            db.execSQL("CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                + " m.playlist_id AS playlist_id, m.play_order AS play_order" + names
                + " FROM audio_playlists_map m JOIN files f ON f._id = m.audio_id");
            db.execSQL("CREATE VIEW genre_members AS SELECT f._id AS _id, m.audio_id AS audio_id,"
                + " m.genre_id AS genre_id" + names + " FROM audio_genres_map m JOIN files f ON f._id = m.audio_id");
            db.execSQL("CREATE TRIGGER files_cleanup DELETE ON files BEGIN"
                + " DELETE FROM audio_playlists_map WHERE audio_id = old._id;"
                + " DELETE FROM audio_genres_map WHERE audio_id = old._id; END");
            db.execSQL("CREATE TRIGGER playlists_cleanup DELETE ON audio_playlists BEGIN"
                + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END");
            db.execSQL("CREATE TRIGGER genres_cleanup DELETE ON audio_genres BEGIN"
                + " DELETE FROM audio_genres_map WHERE genre_id = old._id; END");
            volumes.put(volume, db);
        }
        return db;
    }

    /** Where a URI leads: the table written, the table or view read, and the rows it covers. */
    private static final class Route {
        SQLiteDatabase db;
        String table;             // written by insert/update/delete
        String view;              // read by query
        String key = "_id";       // column naming a row in both table and view
        String filter;            // SQL limiting the rows the URI covers, or null
        final ContentValues fixed = new ContentValues(); // values every insert gets
        Uri collection;           // the URI an inserted row's id is appended to
        boolean isFiles;
        boolean isPlaylistMembers;
        boolean isGenreMembers;
    }

    private Route route(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || seg.size() < 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Matcher m = PATH.matcher(String.join("/", seg.subList(1, seg.size())));
        if (!m.matches()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Route r = new Route();
        r.db = db(seg.get(0));
        String kind = m.group(1);
        String id = m.group(2);
        String rowId = id;
        Uri base = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(seg.get(0))
            .appendEncodedPath(kind).build();
        r.collection = base;
        if (kind.endsWith("media") || kind.equals("file")) {
            r.table = r.view = "files";
            r.isFiles = true;
            int type = kind.startsWith("audio") ? 2 : kind.startsWith("video") ? 3 : kind.startsWith("images") ? 1 : 0;
            if (type != 0) {
                r.filter = "media_type = " + type;
                r.fixed.put("media_type", type);
            }
        } else if (m.group(3) == null) {
            r.table = r.view = kind.equals("audio/playlists") ? "audio_playlists" : "audio_genres";
        } else {
            r.collection = base.buildUpon().appendPath(id).appendPath("members").build();
            rowId = m.group(4);
            if (kind.equals("audio/playlists")) {
                r.isPlaylistMembers = true;
                r.table = "audio_playlists_map";
                r.view = "playlist_members";
                r.filter = "playlist_id = " + id;
                r.fixed.put("playlist_id", Long.parseLong(id));
            } else {
                r.isGenreMembers = true;
                r.table = "audio_genres_map";
                r.view = "genre_members";
                r.key = "audio_id";
                r.filter = "genre_id = " + id;
                r.fixed.put("genre_id", Long.parseLong(id));
            }
        }
        if (rowId != null) {
            r.filter = (r.filter == null ? "" : r.filter + " AND ") + r.key + " = " + rowId;
        }
        return r;
    }

    private static String where(String filter, String selection) {
        boolean hasSel = selection != null && !selection.trim().isEmpty();
        if (filter == null) {
            return hasSel ? selection : null;
        }
        return hasSel ? filter + " AND (" + selection + ")" : filter;
    }

    /** The rows of r's table that the selection picks; members selections may name audio columns. */
    private static String writeWhere(Route r, String selection) {
        if (r.table.equals(r.view) || selection == null || selection.trim().isEmpty()) {
            return where(r.filter, selection);
        }
        return where(r.filter, r.key + " IN (SELECT " + r.key + " FROM " + r.view + " WHERE "
            + where(r.filter, selection) + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Route r = route(uri);
        if (sortOrder == null && r.isPlaylistMembers) {
            sortOrder = "play_order";
        }
        Cursor c = r.db.query(r.view, projection, where(r.filter, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Route r = route(uri);
        ContentValues cv = values == null ? new ContentValues() : new ContentValues(values);
        cv.putAll(r.fixed);
        if (r.isFiles || r.table.equals("audio_playlists")) {
            if (!cv.containsKey("date_added")) {
                cv.put("date_added", System.currentTimeMillis() / 1000);
            }
        }
        if (r.isFiles) {
            String data = cv.getAsString("_data");
            if (data != null) {
                // As the media scanner does for an untagged file: title = file name without extension.
                String name = new File(data).getName();
                if (!cv.containsKey("_display_name")) {
                    cv.put("_display_name", name);
                }
                if (!cv.containsKey("title")) {
                    cv.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
                }
            }
            if (Integer.valueOf(2).equals(cv.getAsInteger("media_type")) && !cv.containsKey("is_music")) {
                cv.put("is_music", 1);
            }
        }
        if (r.isPlaylistMembers && !cv.containsKey("play_order")) {
            cv.put("play_order", android.database.DatabaseUtils.queryNumEntries(r.db, r.table, "playlist_id = " + cv.getAsLong("playlist_id")));
        }
        long id = r.db.insert(r.table, null, cv);
        if (id < 0) {
            return null;
        }
        if (r.isGenreMembers) {
            id = cv.getAsLong("audio_id");
        }
        return ContentUris.withAppendedId(r.collection, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Route r = route(uri);
        ContentValues cv = new ContentValues(values);
        cv.putAll(r.fixed);
        return r.db.update(r.table, cv, writeWhere(r, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Route r = route(uri);
        String where = writeWhere(r, selection);
        List<String> paths = new ArrayList<>();
        if (r.isFiles) {
            try (Cursor c = r.db.query(r.table, new String[]{"_data"}, where, selectionArgs, null, null, null)) {
                while (c.moveToNext()) {
                    paths.add(c.getString(0));
                }
            }
        }
        int count = r.db.delete(r.table, where, selectionArgs);
        for (String p : paths) {
            File f = p == null ? null : new File(p);
            if (f != null && (f.isFile() || (f.isDirectory() && f.list() != null && f.list().length == 0))) {
                f.delete();
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
