/*
 * Delivers a status message, its level and a dialog flag to the attached TrackStatusListener;
 * failures are reported to both Crashlytics and ErrorLogger.
 */
package com.valrezo.iSyncr.WiFi;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.iSyncr.WiFi.callbacks.TrackStatusListener;

class MessageEventTask implements Runnable
{
	String message = null;
	/**
	 * Receives the message type chosen by SyncEventDispatcher, for example 63 for plain messages
	 * and 64 for warnings.
	 */
	int level;
	/**
	 * Carries the isError argument of SyncEventDispatcher.postMessage.
	 */
	boolean showDialog;

	MessageEventTask(String message, int level, boolean showDialog)
	{
		this.message = message;
		this.level = level;
		this.showDialog = showDialog;
	}

	public void run()
	{
		try
		{
			TrackStatusListener listener = (TrackStatusListener) SyncEventDispatcher.listener;
			if (listener != null)
				listener.onStatusChanged(message, level, showDialog);
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
			ErrorLogger.logException(ex);
		}
	}
}
