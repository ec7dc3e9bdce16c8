/*
 * Carries per-file playlist progress from notifyPlaylistFile to the SyncProgressListener's
 * onTrackSynced, for example file 3 of 10 on the labelled drive.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.WiFi.callbacks.SyncProgressListener;

class PlaylistProgressEventTask implements Runnable
{
	/**
	 * Receives the nItems argument of notifyPlaylistFile; driveName receives the localized drive
	 * label, which is empty for an unknown drive.
	 */
	int drive = 0;
	String driveName = null;
	String fileName = null;
	int index = 0;
	int count = 0;

	PlaylistProgressEventTask(int drive, String driveName, String fileName, int index, int count)
	{
		this.drive = drive;
		this.driveName = driveName;
		this.fileName = fileName;
		this.index = index;
		this.count = count;
	}

	public void run()
	{
		try
		{
			if (SyncEventDispatcher.listener != null)
			{
				SyncProgressListener listener = (SyncProgressListener) SyncEventDispatcher.listener;
				listener.onTrackSynced(drive, driveName, fileName, index, count);
			}
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
