package com.valrezo.iSyncr;

/**
 * Started on a new thread by ActivityMain.onPause. No pause work of the main screen is known, so
 * it does nothing.
 */
class PauseSyncTask implements Runnable
{
	final ActivityMain activity;

	PauseSyncTask(ActivityMain activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
	}
}
