/*
 * UI-thread task posted once an export ends. It only hides the selector's loading indicator and
 * does not reload the playlist list.
 */
package com.valrezo.iSyncr;

class PlaylistRefreshRunnable implements Runnable {
    final ActivityPlaylistSelector owner;

    PlaylistRefreshRunnable(ActivityPlaylistSelector owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dismissLoading();
    }
}
