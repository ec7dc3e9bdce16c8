/*
 * Decline listener for WifiPromptDialog. It calls AppUtils.markPcLiteAsked for the activity and
 * then dismisses the dialog fragment.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class WifiCancelListener implements android.content.DialogInterface.OnClickListener {
    final WifiPromptDialog dialog;
    final ActivityMain activity;

    WifiCancelListener(WifiPromptDialog dialog, ActivityMain activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // This is the same mark that WifiLiteCancelListener calls, so declining either prompt
        // makes the same AppUtils.markPcLiteAsked call.
        AppUtils.markPcLiteAsked(activity);
        dialog.dismiss();
    }
}
