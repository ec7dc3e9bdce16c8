/*
 * Forwards a received map to the attached MapListener through onMapReceived on the dispatcher's
 * handler thread.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.WiFi.callbacks.MapListener;

import java.util.HashMap;

class MapEventTask implements Runnable
{
	HashMap map;

	MapEventTask(HashMap map)
	{
		this.map = map;
	}

	public void run()
	{
		try
		{
			// If the listener is not a MapListener, this cast fails and the event is silently
			// dropped, while other failures are logged.
			MapListener listener = (MapListener) SyncEventDispatcher.listener;
			if (null != listener)
			{
				listener.onMapReceived(map);
			}
		}
		catch (ClassCastException ex)
		{

		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
