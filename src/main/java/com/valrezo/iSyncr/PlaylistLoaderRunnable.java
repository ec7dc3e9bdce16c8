/*
 * Loads the names of non-empty playlists for the selector. It queries playlists on external
 * storage and, when allowed, on phone storage, merging them into one name-to-id map. It then
 * counts each playlist's members and posts the names with at least one member to the UI thread
 * through PlaylistUpdateRunnable. Only the queries run under ISyncrApp.databaseLock; cursor
 * reading and counting happen outside it.
 */
package com.valrezo.iSyncr;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Playlists;

import com.valrezo.tools.CaseInsensitiveMap;
import com.valrezo.tools.ExternalStorage;

import java.util.ArrayList;
import java.util.List;

class PlaylistLoaderRunnable implements Runnable {

    final ActivityPlaylistSelector selector;

    PlaylistLoaderRunnable(ActivityPlaylistSelector selector) {
        this.selector = selector;
    }

    @Override
    public void run() {
        // The column order sets the cursor indexes used below: 0 is the name and 1 is the id.
        String[] plCols = new String[]{
                Playlists.NAME, Playlists._ID
        };

        Cursor plCur;
        // Get Playlist cursor
        CaseInsensitiveMap map = new CaseInsensitiveMap();
        // The lock is held only while the query runs; the returned cursor is read after it is
        // released.
        synchronized (ISyncrApp.databaseLock) {
            plCur = com.valrezo.tools.Database.MediaStoreUpdater.safeQuery(selector,
                    Playlists.EXTERNAL_CONTENT_URI,
                    plCols, null);
        }
        // A null cursor means no external playlists are added, and loading continues with phone
        // storage.
        if (plCur != null) {
            try {
                if (plCur.moveToFirst()) {
                    do {
                        String nameString = plCur.getString(0);
                        int id = plCur.getInt(1);
                        // Null names are skipped, and a name already in the map keeps its first
                        // id. External storage is read first, so its id wins when phone storage
                        // has the same name.
                        if ((nameString != null) && !map.containsKey(nameString)) {
                            map.put(nameString, id);
                        }
                    } while (plCur.moveToNext());
                }
            } finally {
                // The finally block closes the cursor even if reading a row throws.
                plCur.close();
            }
        }

        // Phone storage is queried only when canQueryPhoneStorage allows it.
        if (ExternalStorage.canQueryPhoneStorage(selector)) {
            // Get Playlist cursor
            synchronized (ISyncrApp.databaseLock) {
                plCur = com.valrezo.tools.Database.MediaStoreUpdater.safeQuery(selector,
                        MediaCounter.phoneStoragePlaylistsUri,
                        plCols, null);
            }
            if (plCur != null) {
                try {
                    if (plCur.moveToFirst()) {
                        do {
                            String nameString = plCur.getString(0);
                            int id = plCur.getInt(1);
                            if ((nameString != null) && !map.containsKey(nameString)) {
                                map.put(nameString, id);
                            }
                        } while (plCur.moveToNext());
                    }
                } finally {
                    plCur.close();
                }
            }
        }

        List names = new ArrayList<>();
        for (Object o : map.keySet()) {
            String name = (String) o;
            // The same id builds the member URI for both storages. For example, id 12 counts rows
            // under "12/members" on the external URI and, when allowed, on the phone URI, and the
            // two counts are added.
            int id = (Integer) map.get(name);
            long count = MediaCounter.countRows(selector, Uri.withAppendedPath(Playlists.EXTERNAL_CONTENT_URI, id + "/members"));

            if (ExternalStorage.canQueryPhoneStorage(selector)) {
                count += MediaCounter.countRows(selector, Uri.withAppendedPath(MediaCounter.phoneStoragePlaylistsUri, id + "/members"));
            }

            // A playlist with zero members across both storages is left out of the picker.
            if (count > 0) {
                names.add(name);
            }
        }

        // The list is built on this thread, and the selector's data is swapped only on the UI
        // thread.
        selector.runOnUiThread(new PlaylistUpdateRunnable(selector, names));
    }
}
