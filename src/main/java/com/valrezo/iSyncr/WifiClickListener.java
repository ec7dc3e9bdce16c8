/*
 * Click handler for ChoiceDialog's "WiFi" button: builds an intent with
 * EmailIntents.createBugReportIntent and starts it from the fragment.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class WifiClickListener implements DialogInterface.OnClickListener
{
	final ChoiceDialog dialog;
	final Activity activity;
	WifiClickListener(ChoiceDialog dialog, Activity activity)
	{
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = EmailIntents.createBugReportIntent(activity);
		// this.dialog is the ChoiceDialog fragment, not the DialogInterface argument of the same
		// name.
		this.dialog.startActivity(intent);
	}
}
