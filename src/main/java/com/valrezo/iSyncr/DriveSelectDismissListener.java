/*
 * Button listener for drive selection. It closes ActivitySelectDrive by calling finish, then
 * cancels the dialog that fired it.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DriveSelectDismissListener implements android.content.DialogInterface.OnClickListener {
    final ActivitySelectDrive owner;

    DriveSelectDismissListener(ActivitySelectDrive owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Finishing the activity comes first; cancelling the dialog afterwards tidies up the
        // window.
        owner.finish();
        dialog.cancel();
    }
}
