/*
 * Confirm button handler that cancels the dialog, stores false through AppUtils.setDeleteAmazon,
 * then finishes and restarts the activity with its own intent so the screen reloads with the new
 * value.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class ReverseSyncConfirmListener implements DialogInterface.OnClickListener {

    final SettingsWiFiReverseSyncActivity activity;

    ReverseSyncConfirmListener(SettingsWiFiReverseSyncActivity ac) {
        activity = ac;
    }
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		AppUtils.setDeleteAmazon(activity.getApplicationContext(), false);
		activity.finish();
		activity.startActivity(activity.getIntent());
	}
}
