/*
 * Holds the playlists listed by a WifiSyncClient behind synchronized methods and hands out copies,
 * so callers never share the internal list. reload replaces the list from the client and saves it
 * through AppUtils.saveKnownPlaylists.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class SyncItemList {
    final SyncManager manager;
    private List items = null;
    private WifiSyncClient source = null;

    SyncItemList(SyncManager manager, WifiSyncClient source) {
        this.manager = manager;
        items = new ArrayList();
        this.source = source;
    }

    public synchronized void reload() throws CustomException {
        items = source.listPlaylists();
        persist();
    }

    public synchronized void setItems(List items) {
        this.items = new ArrayList(items);
    }

    public synchronized List getItems() {
        return new ArrayList(items);
    }

    /**
     * Keeps the stored order and adds only entries found in selectedNames; selected names absent
     * from the list are ignored, and an empty set gives an empty result.
     */
    public synchronized List getItemsIn(Set selectedNames) {
        List result = new ArrayList();
        for (int i=0; i<items.size(); i++)
            if (selectedNames.contains(items.get(i)))
                result.add(items.get(i));
        return result;

    }

    private void persist() {
        AppUtils.saveKnownPlaylists(this.source.service, this.source.hostInfo, items);
    }
}
