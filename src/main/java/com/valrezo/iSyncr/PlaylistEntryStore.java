/*
 * Keeps the playlist sync entries of a WiFiSyncFragment in a sorted map guarded by this object's
 * lock, and pushes them into a list adapter. populate always puts a synthetic "add playlist" entry
 * at key -1 ahead of the supplied entries, so it sorts first. setEntry and getEntry take positions
 * one higher than the stored keys: position 0 reads key -1, the add entry, and position 3 reads
 * key 2. Every public method is synchronized, so readers never see the map halfway through a
 * repopulation.
 */
package com.valrezo.iSyncr;

import com.valrezo.iSyncr.WiFi.Playlist;
import com.valrezo.iSyncr.WiFi.PlaylistSyncEntry;
import com.valrezo.iSyncr.WiFi.PlaylistSyncStatus;
import com.valrezo.iSyncr.WiFi.PlaylistType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PlaylistEntryStore {
    final WiFiSyncFragment context;
    /**
     * Keys are integers sorted ascending; values are PlaylistSyncEntry objects, with key -1
     * reserved for the add entry.
     */
    private final TreeMap entries;

    @SuppressWarnings("unchecked")
    PlaylistEntryStore(WiFiSyncFragment context) {
        this.context = context;
        entries = new TreeMap();
    }

    /**
     * Clears the map first, then inserts the add entry, then copies the supplied map; an entry in
     * that map at key -1 would replace the add entry.
     */
    @SuppressWarnings("unchecked")
    public synchronized void populate(Map entries) {
        this.entries.clear();
        PlaylistSyncEntry pse = new PlaylistSyncEntry();
        pse.playlist = new Playlist(context.getString(StringIds.addPlaylistLabel),
                PlaylistType.NotSmart, -1);
        pse.status = PlaylistSyncStatus.Add;
        this.entries.put(-1, pse);
        this.entries.putAll(entries);
    }

    /**
     * Replaces whatever is stored at key - 1, so setEntry(1, e) overwrites stored key 0.
     */
    public synchronized void setEntry(int key, PlaylistSyncEntry entry) {

        if (entries.containsKey(key - 1))
            entries.remove(key - 1);
        entries.put(key - 1, entry);
    }

    /**
     * Returns null when nothing is stored at key - 1, for example getEntry(5) when the highest
     * stored key is 3.
     */
    public synchronized PlaylistSyncEntry getEntry(int key) {
        if (entries.containsKey(key - 1))
            return (PlaylistSyncEntry) entries.get(key - 1);
        return null;
    }

    /**
     * Returns a new list in ascending key order, so callers can iterate it without holding the
     * lock.
     */
    public synchronized List getEntries() {

        return new ArrayList(entries.values());
    }

    @SuppressWarnings("unchecked")
    public synchronized void fillAdapter(PlaylistItemListAdapter adapter) {
        long currentThreadId = Thread.currentThread().getId();
        // Only the app's main thread may touch the adapter; any other thread fails here.
        if (ISyncrApp.threadId != currentThreadId)
            adapter = null;
        adapter.clear();

        // Values come out in ascending key order, so the adapter shows the add entry first and the
        // rest after it in key order.
        for (PlaylistSyncEntry pse : (Collection<PlaylistSyncEntry>) entries
                .values()) {
            adapter.add(pse);
        }

        // Notifies once after all adds, so list views redraw only a single time.
        adapter.notifyDataSetChanged();
    }

}
