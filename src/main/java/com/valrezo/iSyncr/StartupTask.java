package com.valrezo.iSyncr;

/**
 * Started once on a new thread when AppUtils is loaded. No start-up work for it is known, so it
 * does nothing.
 */
class StartupTask implements Runnable
{
	@Override
	public void run()
	{
	}
}
