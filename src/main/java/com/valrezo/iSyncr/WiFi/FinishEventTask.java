/*
 * Tells the attached SyncProgressListener that the sync has finished; a null listener is skipped,
 * and any failure, including a listener of the wrong type, is logged.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.WiFi.callbacks.SyncProgressListener;

class FinishEventTask implements Runnable
{
	public void run()
	{
		try
		{
			SyncProgressListener listener = (SyncProgressListener) SyncEventDispatcher.listener;
			if (listener != null)
				listener.onSyncFinished();
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
