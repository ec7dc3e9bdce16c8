/*
 * Dialog button handler for the reverse-sync settings that only cancels the dialog, which also
 * runs any cancel listener attached to it.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class ReverseSyncCancelListener implements DialogInterface.OnClickListener {

    final SettingsWiFiReverseSyncActivity activity;

    ReverseSyncCancelListener(SettingsWiFiReverseSyncActivity ac) {
        activity = ac;
    }
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
