/*
 * Click handler for ChoiceDialog's "USB" button: builds an intent with
 * EmailIntents.createFeedbackIntent and starts it from the fragment.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class UsbClickListener implements DialogInterface.OnClickListener
{
	final ChoiceDialog dialog;
	final Activity activity;
	UsbClickListener(ChoiceDialog dialog, Activity activity)
	{
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = EmailIntents.createFeedbackIntent(activity);
		// this.dialog is the ChoiceDialog fragment, not the DialogInterface argument of the same
		// name.
		this.dialog.startActivity(intent);
	}
}
