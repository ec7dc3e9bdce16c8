/*
 * Passes one discovered host to the attached DiscoveryListener through onHostFound when run on the
 * dispatcher's handler; a null listener means nothing happens, and errors are logged.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.WiFi.callbacks.DiscoveryListener;

class HostInfoEventTask implements Runnable
{
	HostInfo hostInfo;

	HostInfoEventTask(HostInfo info)
	{
		this.hostInfo = info;
	}

	public void run()
	{
		try
		{
			DiscoveryListener listener = (DiscoveryListener) SyncEventDispatcher.listener;
			if (null != listener)
			{
				listener.onHostFound(hostInfo);
			}
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
