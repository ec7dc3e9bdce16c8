/*
 * Runnable, posted to the UI thread, that rebuilds or refills the fragment's playlist view.
 */
package com.valrezo.iSyncr;

class PlaylistReloadRunnable implements Runnable {
    final WiFiSyncFragment fragment;

    PlaylistReloadRunnable(WiFiSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadPlaylist();
    }
}
