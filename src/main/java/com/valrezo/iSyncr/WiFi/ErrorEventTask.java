/*
 * Delivers a status text to the attached SyncProgressListener through onFlagChanged, always with
 * the flag set to true.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.WiFi.callbacks.SyncProgressListener;

public class ErrorEventTask  implements Runnable
{
	String message = null;

	ErrorEventTask(String message)
	{
		this.message = message;
	}

	public void run()
	{
		try
		{
			// If the attached listener is of another type, this cast throws; the exception is
			// logged and not rethrown.
			SyncProgressListener listener = (SyncProgressListener) SyncEventDispatcher.listener;
			if (listener != null)
				listener.onFlagChanged(message, true);
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
