/*
 * Acts as a static hub between the sync service and the UI. Notify methods update system
 * notifications through NotificationHelper and wrap each event in a Runnable posted to the Handler
 * given to attach. Each task reads the static listener when it runs and casts it to the callback
 * interface it needs, so a listener that lacks that interface makes the task fail and log or drop
 * the event. Progress-style events are also kept in pendingRunnable so that postPending can replay
 * the latest one. When no handler is attached, posts are dropped.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.AppUtils;

import com.valrezo.iSyncr.WiFi.callbacks.MapHolder;
import com.valrezo.iSyncr.WiFi.callbacks.TrackInfo;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SyncEventDispatcher
{
	/**
	 * Volatile, so writes by attach and detach are seen by the threads calling post and by tasks
	 * running on the handler.
	 */
	private static volatile Handler handler = null;
	/**
	 * Package-visible so the tasks can read it directly; its runtime type decides which callbacks
	 * can succeed.
	 */
	static volatile Object listener = null;
	
	public static synchronized void attach(Handler dipatchHandler,  Object eventListener)
	{
		handler = dipatchHandler;
		listener = eventListener;
	}
	
	/**
	 * Later posts are dropped, while tasks already queued still run, find a null listener and do
	 * nothing; pendingRunnable is kept, so it can be replayed after a new attach.
	 */
	public static void detach()
	{
		handler = null;
		listener = null;
	}
	
	
	/**
	 * Written by the synchronized notify methods while holding the class lock, and read under the
	 * same lock by postPending.
	 */
	private static Runnable pendingRunnable = null;
	/**
	 * Reposts the same Runnable instance, so the listener sees the stored values again, such as
	 * the last progress counts.
	 */
	public synchronized static void postPending()
	{
		try
		{
			if (pendingRunnable != null && handler != null)
				handler.post(pendingRunnable);
		}
		catch (NullPointerException ex){}
	}

	/**
	 * The handler is read twice; the catch covers it becoming null between the check and the post,
	 * for example when detach runs on another thread.
	 */
	protected static void post(Runnable task)
	{
		try
		{
			if (handler != null)
				handler.post(task);
		}
		catch (NullPointerException ex){}
	}
	
	/**
	 * The task is stored even when no handler is attached, so postPending can deliver it once one
	 * is.
	 */
	protected static void setPendingAndPost(Runnable task)
	{
		try
		{
			pendingRunnable = task;
			if (handler != null)
			{
				handler.post(task);
			}
		}
		catch (NullPointerException ex){}
	}
	
	public static synchronized void notifyList(List list)
	{
		post(new ListEventTask(list));
	}
	public static synchronized void notifyHostInfo(HostInfo hostInfo)
	{
		post(new HostInfoEventTask(hostInfo));
	}
	public static synchronized void notifyProperties(SyncManagerProperties properties)
	{
		post(new PropertiesEventTask(properties));
	}
	public static synchronized void notifyMap(HashMap map)
	{
		post(new MapEventTask(map));
	}
	/**
	 * Builds "where with information: <stack text>" and posts it as message type 0 with the error
	 * flag set.
	 */
	public static synchronized void notifyErrorWithInfo(String where, Exception ex)
	{
		String location = where + " with information: " + CustomException.Stack2String(ex);
		postMessage(location, 0, true);
	}
	
	/**
	 * Maps the exception's class code to a localized status prefix and, for most codes, posts a
	 * message event; code 4 and unlisted codes post nothing, and unlisted codes leave the prefix
	 * empty.
	 */
	public static synchronized void notifyException(Context context, CustomException ex)
	{
		String status = "";
		switch(ex.mClass)
		{
    		case -1:
    		case 1:
    		case 2:
    		case 7:
    		case 10:
    			status = context.getString(StringIds.errorStatus);
    			notifyExceptionEvent(ex);
    			break;
    		case 3:
    		case 5:
    			status = context.getString(StringIds.defaultErrorStatus);
    			notifyDefaultError();
    			break;
    		case 4:
    			status = context.getString(StringIds.unknownErrorStatus);
    			break;
    		case 6:
    			status = context.getString(StringIds.warningStatus);
    			notifyWarning(ex.mMessage);
    			break;
    		case 8:
    			status = context.getString(StringIds.fileErrorStatus);
    			// Only locations 47 and 48 post a file event; a class 8 exception at any other
    			// location only updates the stored status.
    			if (ex.mLocation == 47)
    			{
    				notifyFileError();
    			}
    			else if (ex.mLocation == 48)
    			{
    				notifyFileRetry();
    			}
    			break;
    		case 9:
    			status = context.getString(StringIds.messageStatus);
    			notifyMessage(ex.mMessage);
    			break;
		}
		// The status is saved for every code as prefix, space and current date-time, so an empty
		// prefix gives a leading space.
		AppUtils.setSyncStatus(context, status + " " + DateFormat.getDateTimeInstance().format(new Date()));
	}
	/**
	 * Pairs names, paths and track types by position into a map keyed 0 to n-1; for example names
	 * [a, b] give keys 0 and 1. paths and trackTypes must be at least as long as names, and each
	 * type must index TrackOnDisk.values(); otherwise the exception reaches the caller and nothing
	 * is posted.
	 */
	public static synchronized void notifySyncItems(List names, List paths, int[] trackTypes)
	{
		MapHolder mapHolder = new MapHolder();
		
		HashMap map = new HashMap();
		int x = 0;
		for (Object o : names)
		{
			TrackInfo trackInfo = new TrackInfo();
			trackInfo.name = (String)o;
			trackInfo.path = (String)paths.get(x);
			trackInfo.trackType = TrackOnDisk.values()[trackTypes[x]];
			// Keys are autoboxed Integer objects, so readers must look them up with Integer keys.
			map.put(x, trackInfo);
			++x;
		}
		
		mapHolder.values = map;
		
		// SyncResultTask delivers the holder only when the listener implements MapHolderListener.
		post(new SyncResultTask(mapHolder));
	}
	public static synchronized void notifyProgress(ISyncrWiFiService service, HostInfo hostInfo, int progressType, String title, String subtitle, long nBytesXferred, long nBytesTotal, int nItems, int nTotal)
	{
		// Only type 0 updates the system notification, while every type is stored as pending and
		// sent to the listener.
		if (progressType == 0)
		{
			NotificationHelper.showProgress(service, hostInfo, title, subtitle, nBytesXferred, nBytesTotal, nItems, nTotal);
		}
		setPendingAndPost(new ProgressEventTask(progressType, title, "", nBytesXferred, nBytesTotal, nItems, nTotal));
	}
	public static synchronized void notifyStart(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg = service.getString(StringIds.startStatus);
		notifyWithText(service, hostInfo, msg);
	}
	public static synchronized void notifyStop(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg2 = service.getString(StringIds.stopStatus);
		notifyWithText(service, hostInfo, msg2);
	}
	
	/**
	 * These three values are set by configure; notifyPlaylist reports only while enabled is true
	 * and passes the two counts unchanged to the notification and the listener.
	 */
	private static boolean enabled = false;
	private static int retryCount = 1;
	private static int maxRetries = 1;
	public static void configure(boolean isEnabled, int itemRetries, int maxItemRetries)
	{
		enabled = isEnabled;
		retryCount = itemRetries;
		maxRetries = maxItemRetries;
	}
	public static synchronized void notifyPlaylist(ISyncrWiFiService service, HostInfo hostInfo, Playlist pl, int curTracks, int totalTracks)
	{
		if (enabled)
		{
			String msg2 = service.getString(StringIds.stopStatus);
			
			// hostInfo is not null-checked here
			NotificationHelper.showPlaylistProgress(service, hostInfo, msg2, pl, curTracks, totalTracks, retryCount, maxRetries);
			setPendingAndPost(new PlaylistEventTask(msg2, pl, curTracks, totalTracks, retryCount, maxRetries));
		}
	}
	public static synchronized void notifyScanning(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg = service.getString(StringIds.scanningStatus);
		notifyWithText(service, hostInfo, msg);
	}
	public static synchronized void notifyCopying(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg2 = service.getString(StringIds.copyingStatus);
		notifyWithText(service, hostInfo, msg2);
	}
	public static synchronized void notifyDeleting(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg3 = service.getString(StringIds.deletingStatus);
		notifyWithText(service, hostInfo, msg3);
	}
	public static synchronized void notifyUpdating(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg3 =service.getString(StringIds.updatingStatus);
		notifyWithText(service, hostInfo, msg3);
	}
	public static synchronized void notifyImporting(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg3 =service.getString(StringIds.importingStatus);
		notifyWithText(service, hostInfo, msg3);
	}
	public static synchronized void notifyExporting(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg3 =service.getString(StringIds.exportingStatus);
		notifyWithText(service, hostInfo, msg3);
	}
	public static synchronized void notifyChecking(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg3 =service.getString(StringIds.checkingStatus);
		notifyWithText(service, hostInfo, msg3);
	}
	public static synchronized void notifyFinishing(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg3 =service.getString(StringIds.finishingStatus);
		notifyWithText(service, hostInfo, msg3);
	}
	/**
	 * Drives other than Internal and SDCard produce neither a notification nor an event.
	 */
	public static synchronized void notifyPlaylistDrive(ISyncrWiFiService service, HostInfo hostInfo, PlaylistSyncDrive drive)
	{
		if (drive == PlaylistSyncDrive.Internal)
		{
			String msg = service.getString(StringIds.internalDriveStatus);
			notifyWithText(service, hostInfo, msg);
		}
		else if (drive == PlaylistSyncDrive.SDCard)
		{
			String msg = service.getString(StringIds.sdCardDriveStatus);
			notifyWithText(service, hostInfo, msg);
		}
	}
	/**
	 * The nItems argument becomes the task's drive value; an unknown drive gets an empty label but
	 * is still posted.
	 */
	public static synchronized void notifyPlaylistFile(ISyncrWiFiService service, HostInfo hostInfo, PlaylistSyncDrive drive, int nItems, String fileName, int nItemsComplete, int nItemsTotal)
	{
		String suffix = "";
		if (drive == PlaylistSyncDrive.Internal)
		{
			suffix = service.getString(StringIds.internalDriveStatus);
		}
		else if (drive == PlaylistSyncDrive.SDCard)
		{
			suffix = service.getString(StringIds.sdCardDriveStatus);
		}
		
		NotificationHelper.showCountProgress(service, hostInfo, suffix, fileName, nItemsComplete, nItemsTotal);
		setPendingAndPost(new PlaylistProgressEventTask(nItems, suffix, fileName, nItemsComplete, nItemsTotal));
	}
	public static synchronized void notifyPlaylistDriveDelete(ISyncrWiFiService service, HostInfo hostInfo, PlaylistSyncDrive drive)
	{
		if (drive == PlaylistSyncDrive.Internal)
		{
			String msg = service.getString(StringIds.internalDriveDeleteStatus);
			notifyWithText(service, hostInfo, msg);
		}
		else if (drive == PlaylistSyncDrive.SDCard)
		{
			String msg = service.getString(StringIds.sdCardDriveDeleteStatus);
			notifyWithText(service, hostInfo, msg);
		}
	}
	/**
	 * Uses the delete-status labels, and the path being deleted travels as the task's file name.
	 */
	public static synchronized void notifyPlaylistDriveItem(ISyncrWiFiService service, HostInfo hostInfo, PlaylistSyncDrive drive, String pathToDelete, int nItemsComplete, int nItemsTotal)
	{
		String suffix = "";
		if (drive == PlaylistSyncDrive.Internal)
		{
			suffix = service.getString(StringIds.internalDriveDeleteStatus);
		}
		else if (drive == PlaylistSyncDrive.SDCard)
		{
			suffix = service.getString(StringIds.sdCardDriveDeleteStatus);
		}
		
		NotificationHelper.showCountProgressAlt(service, hostInfo, suffix, pathToDelete, nItemsComplete, nItemsTotal);
		setPendingAndPost(new PlaylistFileEventTask(suffix, pathToDelete, nItemsComplete, nItemsTotal));
	}
	public static synchronized void notifyReading(ISyncrWiFiService service, HostInfo hostInfo)
	{
		String msg3 =service.getString(StringIds.readingStatus);
		notifyWithText(service, hostInfo, msg3);
	}
	/**
	 * The finish task is stored as pending, so a later postPending delivers onSyncFinished again.
	 */
	public static synchronized void notifyService(ISyncrWiFiService service)
	{
		NotificationHelper.showFinished(service);
		setPendingAndPost(new FinishEventTask());
	}
	/**
	 * Message types used by this group: 1 for a default error, 63 for a message, 64 for a warning,
	 * 47 for a file error, 48 for a file retry and 49 for finished; exception texts use 0.
	 */
	public static synchronized void notifyDefaultError()
	{
		postMessage("", 1, false);
	}
	public static synchronized void notifyMessage(String message)
	{
		postMessage(message, 63, false);
	}
	public static synchronized void notifyWarning(String message)
	{
		postMessage(message, 64, false);
	}
	public static synchronized void notifyFileError()
	{
		postMessage("", 47, true);
	}
	public static synchronized void notifyFileRetry()
	{
		postMessage("", 48, true);
	}
	private static synchronized void notifyExceptionEvent(CustomException ex)
	{
		String message = ex.getUserVisibleExplanation();
		postMessage(message, 0, true);
	}

	public static synchronized void notifyFinished()
	{
		postMessage("", 49, true);
	}

	/**
	 * Plain messages are posted without being stored as pending, so postPending never replays
	 * them.
	 */
	protected static void postMessage(String message, int messageType, boolean isError)
	{
		post(new MessageEventTask(message, messageType, isError));
	}

	/**
	 * When hostInfo is null the notification is skipped, but the listener still receives the text
	 * as a pending ErrorEventTask.
	 */
	private static void notifyWithText(ISyncrWiFiService service, HostInfo hostInfo, String msg)
	{
		try
		{
			
			if (hostInfo != null)
				NotificationHelper.showMessage(service, msg, hostInfo);
			
			setPendingAndPost(new ErrorEventTask(msg));
		}
		catch(Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
}
