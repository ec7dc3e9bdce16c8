/*
 * Hands the host list to the attached DiscoveryListener through onHostsUpdated; the reference is
 * passed as given, so the caller and the listener share one list instance.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.WiFi.callbacks.DiscoveryListener;

import java.util.List;

class ListEventTask implements Runnable
{
	List list;

	ListEventTask(List list)
	{
		this.list = list;
	}

	public void run()
	{
		try
		{
			DiscoveryListener listener = (DiscoveryListener) SyncEventDispatcher.listener;
			if (null != listener)
			{
				listener.onHostsUpdated(list);
			}
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
