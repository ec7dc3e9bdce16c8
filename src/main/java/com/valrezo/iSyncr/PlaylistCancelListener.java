/*
 * Cancel listener for the playlist selector's dialog. Cancelling the dialog closes the whole
 * ActivityPlaylistSelector.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class PlaylistCancelListener implements android.content.DialogInterface.OnCancelListener {
    final ActivityPlaylistSelector owner;

    PlaylistCancelListener(ActivityPlaylistSelector owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.finish();
    }
}
