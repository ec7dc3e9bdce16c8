/*
 * Decline listener for WifiLitePromptDialog. It calls AppUtils.markPcLiteAsked for the activity
 * and then dismisses the dialog fragment.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class WifiLiteCancelListener implements android.content.DialogInterface.OnClickListener {
    final WifiLitePromptDialog dialog;
    final ActivityMain activity;

    WifiLiteCancelListener(WifiLitePromptDialog dialog, ActivityMain activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The mark is recorded before the dismiss, using the same call that WifiCancelListener
        // makes.
        AppUtils.markPcLiteAsked(activity);
        dialog.dismiss();
    }
}
