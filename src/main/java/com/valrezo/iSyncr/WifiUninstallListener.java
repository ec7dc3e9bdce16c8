/*
 * Uninstall listener for WifiPromptDialog. If the activity exists and is not finishing, it
 * dismisses the dialog and launches the system uninstall screen for the WiFi package. Any launch
 * failure is swallowed.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class WifiUninstallListener implements android.content.DialogInterface.OnClickListener {
    final WifiPromptDialog dialog;
    final ActivityMain activity;

    WifiUninstallListener(WifiPromptDialog dialog, ActivityMain activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // When the activity is null or finishing, both the dismiss and the launch are skipped, and
        // the click does nothing.
        if ((activity != null) && (!activity.isFinishing())) {
            dialog.dismiss();
            try {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.fromParts("package", "com.valrezo.iSyncr.WiFi", null));
                // The intent is started from the dialog fragment rather than from the captured
                // activity.
                dialog.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
