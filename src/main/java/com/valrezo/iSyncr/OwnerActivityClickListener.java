/*
 * Click handler that posts a RunOnUiThreadClickAction to the activity's UI thread, which then
 * shows a new name input dialog through the owner fragment.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.view.View;

class OwnerActivityClickListener implements View.OnClickListener {
	final WiFiSyncFragment owner;
	final Activity activity;
	OwnerActivityClickListener(WiFiSyncFragment owner, Activity activity){
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
    	activity.runOnUiThread(new RunOnUiThreadClickAction(this));
	}

}
