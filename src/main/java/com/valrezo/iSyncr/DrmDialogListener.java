/*
 * Handles the OK button of the DRM-track dialog in TrackSyncFragment; a click only dismisses the
 * dialog.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DrmDialogListener implements DialogInterface.OnClickListener {
    final TrackSyncFragment fragment;


    DrmDialogListener(TrackSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
