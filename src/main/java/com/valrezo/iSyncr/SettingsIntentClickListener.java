/*
 * Click handler that builds a bug-report intent with EmailIntents for the held activity and starts
 * it through the owner fragment.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class SettingsIntentClickListener implements View.OnClickListener {
	final WiFiSyncFragment owner;
	final Activity activity;
	SettingsIntentClickListener(WiFiSyncFragment owner,
			Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent i = EmailIntents.createBugReportIntent(activity);
		owner.startActivity(i);
	}

}
