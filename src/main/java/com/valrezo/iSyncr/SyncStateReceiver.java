package com.valrezo.iSyncr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ActivityMain for MigrationService.broadcastAction, which MigrationService sends
 * when a migration has finished: ends the migration progress dialog.
 */
class SyncStateReceiver extends BroadcastReceiver
{
	final ActivityMain activity;

	SyncStateReceiver(ActivityMain activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (activity.migrationDialog != null)
		{
			// The receiver stays registered while the activity is paused, after its state may
			// have been saved.
			activity.migrationDialog.dismissAllowingStateLoss();
			activity.migrationDialog = null;
		}
	}
}
