package com.valrezo.iSyncr;

import android.app.Activity;

class ActivityMonitor
{
	/**
	 * Tracks the resumed screen, as the other activities do with ISyncrApp.trackObject.
	 */
	static void onResume(Activity activity)
	{
		ISyncrApp.trackObject(activity);
	}
}
