/*
 * Handles the OK button of the LiteLimited-track dialog in TrackSyncFragment by dismissing it; any
 * exception thrown while dismissing is caught and ignored.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class LiteLimitedDialogListener implements DialogInterface.OnClickListener {
    final TrackSyncFragment fragment;


    LiteLimitedDialogListener(TrackSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }
}
