/*
 * Non-cancelable dialog fragment that offers to uninstall a companion package or decline. Both
 * listeners, WifiUninstallListener and WifiCancelListener, receive the host activity. It uses the
 * same strings as WifiLitePromptDialog.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class WifiPromptDialog extends DialogFragment {

	public WifiPromptDialog() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.setCancelable(false);
		
		// This cast throws if the fragment is hosted by anything other than ActivityMain.
		ActivityMain activity = (ActivityMain) getActivity();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setMessage(StringIds.wifiUninstallMessage)
			.setTitle(StringIds.wifiUninstallTitle)
			.setPositiveButton(StringIds.uninstallButton, new WifiUninstallListener(this, activity))
			.setNegativeButton(StringIds.declineButton, new WifiCancelListener(this, activity));
		
		return builder.create();

	}


}
