/*
 * Carries byte and item transfer counts to the SyncProgressListener's onTrackTransferred;
 * notifyProgress stores each instance as pending, so it can be replayed.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.WiFi.callbacks.SyncProgressListener;

class ProgressEventTask implements Runnable
{
	/**
	 * Every type reaches the listener, but in notifyProgress only type 0 also updates the system
	 * notification.
	 */
	private int progressType;
	String title = null;
	String subtitle = null;
	long bytesDone = 0;
	long bytesTotal = 0;
	int itemsDone = 0;
	int itemsTotal = 0;

	/**
	 * notifyProgress always passes an empty subtitle, so the listener receives only the title, for
	 * example bytes 512 of 2048 and item 2 of 5.
	 */
	ProgressEventTask(int progressType, String title, String subtitle, long bytesDone, long bytesTotal, int itemsDone, int itemsTotal)
	{
		this.progressType = progressType;
		this.title = title;
		this.subtitle = subtitle;
		this.bytesDone = bytesDone;
		this.bytesTotal = bytesTotal;
		this.itemsDone = itemsDone;
		this.itemsTotal = itemsTotal;
	}

	public void run()
	{
		try
		{
			if (SyncEventDispatcher.listener != null)
			{
				SyncProgressListener listener = (SyncProgressListener) SyncEventDispatcher.listener;
				listener.onTrackTransferred(progressType, title, subtitle, bytesDone, bytesTotal, itemsDone, itemsTotal);
			}
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
