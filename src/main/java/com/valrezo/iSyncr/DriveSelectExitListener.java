/*
 * Exit button listener for ActivitySelectDrive. It ends the activity with finish and then cancels
 * the dialog that was clicked.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DriveSelectExitListener implements android.content.DialogInterface.OnClickListener {
    final ActivitySelectDrive owner;

    DriveSelectExitListener(ActivitySelectDrive owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Finish comes before the dialog is cancelled, the same order the other closing listeners
        // use.
        owner.finish();
        dialog.cancel();
    }
}
