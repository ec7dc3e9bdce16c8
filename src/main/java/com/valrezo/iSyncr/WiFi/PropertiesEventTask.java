/*
 * Forwards received SyncManagerProperties to the attached DiscoveryListener; a null listener is
 * skipped, and failures, including a wrong listener type, are logged.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.WiFi.callbacks.DiscoveryListener;

class PropertiesEventTask implements Runnable
{
	SyncManagerProperties properties;

	PropertiesEventTask(SyncManagerProperties properties)
	{
		this.properties = properties;
	}

	public void run()
	{
		try
		{
			DiscoveryListener listener = (DiscoveryListener) SyncEventDispatcher.listener;
			if (listener != null)
				listener.onPropertiesReceived(properties);
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
