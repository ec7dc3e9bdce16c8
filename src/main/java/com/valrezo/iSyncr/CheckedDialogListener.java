/*
 * Handles the OK button of the dialog TrackSyncFragment shows for a Checked track; a click only
 * dismisses the dialog.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class CheckedDialogListener implements DialogInterface.OnClickListener {
    final TrackSyncFragment fragment;


    CheckedDialogListener(TrackSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
