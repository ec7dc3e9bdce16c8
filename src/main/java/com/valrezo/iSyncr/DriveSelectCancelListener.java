/*
 * Button listener for the drive selection screen. It refreshes the screen's UI and then cancels
 * the dialog, leaving the activity open.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DriveSelectCancelListener implements android.content.DialogInterface.OnClickListener {
    final ActivitySelectDrive owner;

    DriveSelectCancelListener(ActivitySelectDrive owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The refresh runs before the cancel, while the dialog is still attached.
        owner.refreshOnUi();
        dialog.cancel();
    }
}
