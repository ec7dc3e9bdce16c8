package com.valrezo.iSyncr;

/**
 * Type of ActivityMain.autoSyncHelper, which callers only release. It holds nothing to release.
 */
class SyncScheduler
{
	void release()
	{
	}
}
