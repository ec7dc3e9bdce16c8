/*
 * Dialog button handler that starts the feedback intent built by EmailIntents and then dismisses
 * the dialog.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class OpenIntentClickListener implements DialogInterface.OnClickListener {

    final SettingsActivity sa;
    final Activity activity;

	OpenIntentClickListener(SettingsActivity saa, Activity activity) {
        sa = saa;
        this.activity = activity;
    }
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Any failure building or starting the intent, such as no app able to handle it, is
		// swallowed, so the dialog still closes.
		try
		{
			Intent intent = EmailIntents.createFeedbackIntent(activity);
			sa.startActivity(intent);
		}
		catch (Exception e)
		{
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
