/*
 * Dialog button handler that clears one of two stored flags and then restarts the activity with
 * its own intent so the screen reloads. enable true clears the RemovePreviouslySunk2 flag, false
 * clears RemovePreviouslySunk3.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class SyncModeRevertListener implements DialogInterface.OnClickListener {

    final SettingsWiFiSyncActivity activity;
    final boolean enable;

	SyncModeRevertListener(SettingsWiFiSyncActivity ac, boolean enableLocal) {
        activity = ac;
        enable = enableLocal;
    }
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		if (enable) {
			AppUtils.setRemovePreviouslySunk2(activity.getApplicationContext(), false);
		} else {
			AppUtils.setRemovePreviouslySunk3(activity.getApplicationContext(), false);
		}
		activity.finish();
		activity.startActivity(activity.getIntent());
	}
}
