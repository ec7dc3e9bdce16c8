/*
 * Button listener for the drive selection screen. It finishes ActivitySelectDrive first and then
 * cancels the dialog.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DriveSelectCloseListener implements android.content.DialogInterface.OnClickListener {
    final ActivitySelectDrive owner;

    DriveSelectCloseListener(ActivitySelectDrive owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The activity is finished before the dialog is cancelled, so the user never returns to
        // the screen.
        owner.finish();
        dialog.cancel();
    }
}
