/*
 * Retry listener for drive selection. It cancels the dialog first and then asks
 * ActivitySelectDrive to run its finishSelection step again.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DriveSelectRetryListener implements android.content.DialogInterface.OnClickListener {
    final ActivitySelectDrive owner;

    DriveSelectRetryListener(ActivitySelectDrive owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Cancelling first ensures this dialog is gone before finishSelection runs and possibly
        // shows another one.
        dialog.cancel();
        owner.finishSelection();
    }
}
