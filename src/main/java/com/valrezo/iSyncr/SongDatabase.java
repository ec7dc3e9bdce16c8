/*
 * Keeps song rows keyed by file path in a SQLite file at syncr/iSyncr.db, under the title root
 * when valid, otherwise the summary root when ready. Every public method is synchronized and opens
 * the database on first use through ensureOpen. ensureOpen creates the songs table and upgrades
 * its columns to schema version 4. Failures are not thrown: batch methods just stop, querySongs
 * returns null, updateSong returns false and insertSong returns -1. close drops the handle, so the
 * next call reopens it.
 */
package com.valrezo.iSyncr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.valrezo.tools.FileUtils;
import com.valrezo.tools.ScanResult;

import java.io.File;
import java.util.List;

class SongDatabase {
    SQLiteDatabase database = null;

    SongDatabase() {
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Deletes every path in one transaction, so either all deletions commit or, if one throws,
     * none do. sqlEscapeString quotes each path, so O'Brien.mp3 becomes 'O''Brien.mp3'.
     */
    public synchronized void deleteSongs(Context context, List list) {
        try {
            ensureOpen(context);
            database.beginTransaction();
            try {
                for (String s : (List<String>) list) {
                    database.delete("songs", "_path=" + DatabaseUtils.sqlEscapeString(s), null);
                }
                database.setTransactionSuccessful();
            } finally {
                if (database != null)
                    database.endTransaction();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes table, columns, selection, arguments, group by, having and order by straight to
     * SQLiteDatabase.query. The caller must close the returned cursor.
     */
    public synchronized Cursor querySongs(Context context, String s, String as[], String s1, String as1[], String s2, String s3, String s4) {
        Cursor cursor;
        cursor = null;
        try {
            ensureOpen(context);
            cursor = database.query(s, as, s1, as1, s2, s3, s4);
        } catch (Exception exception) {
        }
        return cursor;
    }

    /**
     * replace acts as INSERT OR REPLACE, so a row with an existing _path is overwritten as a whole
     * rather than merged. All rows share one transaction.
     */
    public synchronized void replaceSongs(Context context, List list) {
        try {
            ensureOpen(context);
            database.beginTransaction();
            try {
                for (ContentValues contentvalues : (List<ContentValues>) list) {
                    if (database.replace("songs", null, contentvalues) == -1L) ;
                }

                database.setTransactionSuccessful();
            } finally {
                if (database != null)
                    database.endTransaction();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when at least one row with the path changed; an unknown path returns false, the
     * same as a failure.
     */
    public synchronized boolean updateSong(Context context, String s, ContentValues contentvalues) {
        try {
            ensureOpen(context);

            return database.update("songs", contentvalues, "_path = " + DatabaseUtils.sqlEscapeString(s), null) > 0L;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails (for example on an existing _path) or
     * when opening fails.
     */
    public synchronized long insertSong(Context context, ContentValues contentvalues) {
        try {
            ensureOpen(context);

            return database.insert("songs", null, contentvalues);
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Runs only while no handle is open. If neither storage flag holds, it returns with database
     * still null, and the caller's next database call throws into the caller's catch.
     */
    private void ensureOpen(Context context) {
        if (database == null) {
            ScanResult scanresult = StorageConfig.getStorage(context);
            ISyncrApp.updateStatus(context, scanresult);
            File file = null;
            if (scanresult.valid) {
                file = new File(scanresult.title);
            } else {
                if (!scanresult.ready)
                    return;
                file = new File(scanresult.summary);
            }
            // Both the root and its syncr folder are created if missing before the database path
            // is built.
            file.mkdirs();
            file = new File(file + "/syncr");
            file.mkdirs();
            String dbPath = file + "/iSyncr.db";
            file = new File(dbPath);
            boolean flag = true;
            // A read-only database file is replaced by a writable copy
            if (file.exists() && !file.canWrite()) {
                flag = true;
                // The copy goes to dbPath + "2". It is renamed onto the original path only if the
                // copy is complete and the original is deleted.
                String s2 = dbPath + "2";
                File file2 = new File(s2);
                // A leftover copy from an earlier attempt is removed first; if that deletion
                // fails, no copy is made.
                if (file2.exists())
                    flag = FileUtils.deleteFileOrDir(context, file2);
                if (flag)
                    FileUtils.copyFile(context, dbPath, s2);
                // For a 40960-byte original, only a 40960-byte copy qualifies. A shorter copy
                // leaves both files in place, and the original path is opened unchanged.
                if (flag && file2.exists() && file2.length() == file.length()
                        && FileUtils.deleteFileOrDir(context, file))
                    file2.renameTo(file);
            }
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            if (database != null) {
                StringBuilder stringbuilder = new StringBuilder();
                // The base table has fifteen columns, with _path as primary key. IF NOT EXISTS
                // leaves an existing table untouched, so later columns come only from
                // upgradeSchema.
                stringbuilder.append("CREATE TABLE IF NOT EXISTS songs").append(" ( ").append("_path TEXT PRIMARY KEY, ").append("_name TEXT, ").append("_artist TEXT, ").append("_album TEXT, ").append("_rating INTEGER, ").append("_id INTEGER, ").append("_genre TEXT, ").append("_playcount INTEGER, ").append("_skipcount INTEGER, ").append("_year INTEGER, ").append("_playedDate INTEGER, ").append("_isPodcast INTEGER, ").append("_dateAdded INTEGER, ").append("_skippedDate INTEGER, ").append("_trackNumber INTEGER ").append(")").append("");
                database.execSQL(stringbuilder.toString());
                // A newly created file reports version 0 and runs every upgrade step. A file
                // already at 4 skips them.
                int i = database.getVersion();
                int currentVersion = 4;

                if (i != currentVersion) {
                    upgradeSchema(i, currentVersion);
                }
            }
        }
    }

    /**
     * Steps are cumulative and keyed on the old version: from 0 or 1 all eight columns are added,
     * from 2 the seven of steps 3 and 4, from 3 only _releaseDate. The version is written last, so
     * a throwing ALTER leaves the old version stored.
     */
    private void upgradeSchema(int existingVersion, int newVersion) {

        if (existingVersion < 2) {
            database.execSQL(" ALTER TABLE songs ADD COLUMN _duration INTEGER ");
        }

        if (existingVersion < 3) {
            database.execSQL(" ALTER TABLE songs ADD COLUMN _startTime INTEGER ");
            database.execSQL(" ALTER TABLE songs ADD COLUMN _stopTime INTEGER ");
            database.execSQL(" ALTER TABLE songs ADD COLUMN _albumRating INTEGER ");
            database.execSQL(" ALTER TABLE songs ADD COLUMN _volumeAdjustment INTEGER ");
            database.execSQL(" ALTER TABLE songs ADD COLUMN _isGapless INTEGER ");
            database.execSQL(" ALTER TABLE songs ADD COLUMN _bookmarkTime INTEGER ");
        }

        if (existingVersion < 4) {
            database.execSQL(" ALTER TABLE songs ADD COLUMN _releaseDate INTEGER ");
        }

        database.setVersion(newVersion);
    }
}
