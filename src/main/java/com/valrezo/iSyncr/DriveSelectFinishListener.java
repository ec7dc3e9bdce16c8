/*
 * Drive selection button listener. It finishes the owning ActivitySelectDrive and then cancels the
 * dialog it was attached to.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DriveSelectFinishListener implements android.content.DialogInterface.OnClickListener {
    final ActivitySelectDrive owner;

    DriveSelectFinishListener(ActivitySelectDrive owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ends the activity before cancelling the dialog, so the screen closes whichever button
        // triggered it.
        owner.finish();
        dialog.cancel();
    }
}
