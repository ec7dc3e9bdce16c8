/*
 * Waits on a background thread until the playlist export finishes, then posts a
 * PlaylistRefreshRunnable to the selector's UI thread.
 */
package com.valrezo.iSyncr;

class ExportWaitRunnable implements Runnable {

    final ActivityPlaylistSelector owner;

    ExportWaitRunnable(ActivityPlaylistSelector owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // The flag is first checked only after at least 510 ms (500 ms plus one 10 ms step). Any
        // exception, such as an interrupt, ends the wait silently and skips the refresh.
        try {
            Thread.sleep(500L);
            do {
                Thread.sleep(10L);
            } while (ExportPlaylistService.isExporting);
            owner.runOnUiThread(new PlaylistRefreshRunnable(owner));
        } catch (Exception e) {
        }

    }
}
