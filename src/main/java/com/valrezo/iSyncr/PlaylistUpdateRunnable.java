/*
 * UI-thread task that replaces the selector's playlist items with one PlaylistItem per loaded
 * name. It then refreshes the list and hides the loading indicator.
 */
package com.valrezo.iSyncr;

import java.util.List;

class PlaylistUpdateRunnable implements Runnable {
    final ActivityPlaylistSelector owner;
    List names = null;

    public PlaylistUpdateRunnable(ActivityPlaylistSelector owner, List names) {
        this.owner = owner;
        this.names = names;
    }

    @Override
    public void run() {
        // Clearing first means an empty name list leaves an empty picker. Each name must be a
        // String, or the cast below throws.
        owner.playlists.clear();
        for (Object name : names) {
            PlaylistItem pi = new PlaylistItem();
            pi.text = (String) name;
            owner.playlists.add(pi);
        }
        owner.refreshList();
        owner.dismissLoading();
    }
}
