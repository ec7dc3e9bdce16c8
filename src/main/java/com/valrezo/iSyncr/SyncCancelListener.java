/*
 * Dialog button handler for the Wi-Fi sync settings that only cancels the dialog, leaving every
 * setting as it was.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class SyncCancelListener implements DialogInterface.OnClickListener {

    final SettingsWiFiSyncActivity activity;

	SyncCancelListener(SettingsWiFiSyncActivity ac) {
        activity = ac;
    }
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
