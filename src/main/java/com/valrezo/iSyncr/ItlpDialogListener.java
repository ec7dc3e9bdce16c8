/*
 * Handles the OK button of the ITLP-track dialog in TrackSyncFragment; a click only dismisses the
 * dialog.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class ItlpDialogListener implements DialogInterface.OnClickListener {
    final TrackSyncFragment fragment;


    ItlpDialogListener(TrackSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
