/*
 * Handles the OK button of the Audible-track dialog in TrackSyncFragment; a click only dismisses
 * the dialog and does nothing to the fragment.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class AudibleDialogListener implements DialogInterface.OnClickListener {
    final TrackSyncFragment fragment;


    AudibleDialogListener(TrackSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
