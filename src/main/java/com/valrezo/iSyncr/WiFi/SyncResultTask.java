/*
 * Hands the packed sync item map to the listener only when the listener implements
 * MapHolderListener; any other listener, or a null one, is skipped, and exceptions are swallowed
 * without logging.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.WiFi.callbacks.MapHolder;
import com.valrezo.iSyncr.WiFi.callbacks.MapHolderListener;

final class SyncResultTask implements Runnable
{
	final MapHolder result;

	SyncResultTask(MapHolder r)
	{
		result = r;
	}
	
	public void run()
	{
		try
		{
			if (SyncEventDispatcher.listener instanceof MapHolderListener)
			{
				MapHolderListener listener = (MapHolderListener) SyncEventDispatcher.listener;
				if (null != listener)
				{
					listener.onHolderReceived(result);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
}
