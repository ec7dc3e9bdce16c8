/*
 * Turns a tap on a list row into a call that opens the page at that row's position in
 * ActivityMain.
 */
package com.valrezo.iSyncr;

import android.view.View;
import android.widget.AdapterView;

class ActivityItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityMain activity;

	ActivityItemClickListener(ActivityMain a) {
		activity = a;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		activity.openPage(position);
	}
}
