/*
 * Carries a drive label, a path and an index/count pair from notifyPlaylistDriveItem to the
 * listener's onItemError.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.WiFi.callbacks.SyncProgressListener;

class PlaylistFileEventTask implements Runnable
{
	String driveName = null;
	String fileName = null;
	int index = 0;
	int count = 0;

	PlaylistFileEventTask(String driveName, String fileName, int index, int count)
	{
		this.driveName = driveName;
		this.fileName = fileName;
		this.index = index;
		this.count = count;
	}

	public void run()
	{
		try
		{
			// A listener that does not implement SyncProgressListener fails the cast below; the
			// exception is logged and the event is lost.
			if (SyncEventDispatcher.listener != null)
			{
				SyncProgressListener listener = (SyncProgressListener) SyncEventDispatcher.listener;
				listener.onItemError(driveName, fileName, index, count);
			}
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
