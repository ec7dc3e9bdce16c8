/*
 * Carries one playlist's sync state to the SyncProgressListener's onPlaylistSynced, with its
 * position and the configured retry values.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.WiFi.callbacks.SyncProgressListener;

class PlaylistEventTask implements Runnable
{
	String text = null;
	Playlist playlist = null;
	int index = 0;
	int count = 0;
	int retries = 0;
	int flags = 0;

	long startTime = 0;
	long endTime = 0;
	int sizeA = 0;
	int sizeB = 0;

	/**
	 * notifyPlaylist passes its retryCount and maxRetries settings as retries and flags, and
	 * passes the stop status text as text.
	 */
	PlaylistEventTask(String text, Playlist playlist, int index, int count, int retries, int flags)
	{
		this.text = text;
		this.playlist = playlist;
		this.index = index;
		this.count = count;
		this.retries = retries;
		this.flags = flags;
	}

	public void run()
	{
		try
		{
			// The listener is checked before the cast, so a null listener never reaches the cast.
			if (SyncEventDispatcher.listener != null)
			{
				SyncProgressListener listener = (SyncProgressListener) SyncEventDispatcher.listener;
				listener.onPlaylistSynced(text, playlist, index, count, retries, flags);
			}
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
