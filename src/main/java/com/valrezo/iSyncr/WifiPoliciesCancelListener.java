/*
 * Dialog button handler for the Wi-Fi policy settings that cancels the dialog, which also runs any
 * cancel listener attached to it.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class WifiPoliciesCancelListener implements DialogInterface.OnClickListener {

    final SettingsWiFiPoliciesActivity activity;

	WifiPoliciesCancelListener(SettingsWiFiPoliciesActivity ac) {
        activity = ac;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
