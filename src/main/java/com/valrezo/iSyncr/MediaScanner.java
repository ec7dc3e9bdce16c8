/*
 * Reacts to sync-finished, media-scanner, mount and MTP-session broadcasts. It keeps a class-wide
 * list of scanned paths and a scanning flag that other code reads through the synchronized static
 * accessors. Finish events record the reported paths, then either start a sync through SyncService
 * or only refresh the live list, as shouldSyncNow decides from resource flags and which related
 * packages are installed. Start and mount events mark scanning, post a MetadataChangedRunnable
 * stamped with the current time, and may show the sync notification. Any exception inside
 * onReceive is swallowed, so a failing branch ends silently.
 */
package com.valrezo.iSyncr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.valrezo.tools.AppLauncher;
import com.valrezo.tools.ScanResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

// Handles com.valrezo.sync_finished, android.intent.action.MEDIA_SCANNER_FINISHED,
// android.intent.action.MEDIA_SCANNER_STARTED, android.intent.action.MEDIA_MOUNTED
// and android.provider.action.MTP_SESSION_END
public class MediaScanner extends BroadcastReceiver
{
	/**
	 * Shared by every receiver instance in the process and guarded by the class lock through the
	 * static synchronized methods below.
	 */
	private static List scannedPaths = new ArrayList();
	private static boolean mediaScanning = false;
	
	/**
	 * Returns the list object itself, not a copy. After clearScannedPaths a new list replaces it,
	 * so a reference returned earlier keeps the old entries.
	 */
	public static synchronized List getScannedPaths() {
		return scannedPaths;
	}
	
	public static synchronized void clearScannedPaths() {
		scannedPaths = new ArrayList();
	}
	
	/**
	 * Null paths are dropped, which covers broadcasts whose getDataString() returns null.
	 */
	public static synchronized void addScannedPath(String path) {
		if (path != null)
			scannedPaths.add(path);
	}
	
	public static synchronized boolean isMediaScanning() {
		return mediaScanning;
	}
	
	private static synchronized void setMediaScanning(boolean scanning) {
		mediaScanning = scanning;
	}
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * receiver.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{			
		try
		{
			final String action = intent.getAction();
	    	
			if (action.equals("com.valrezo.sync_finished"))
			{
				// Paths from the stored scan result are appended to the shared list before the
				// sync decision is made.
				ScanResult res = StorageConfig.getScanResult(context);
				ISyncrApp.updateStatus(context, res);
				for (String p : res.paths) {
					MediaScanner.addScannedPath(p);
				}
		    	
		    	if (MediaScanner.shouldSyncNow(context))
		    		SyncService.sendMediaMounted(context, intent.getDataString(), false);
		    	else
		    		SyncService.sendLiveListUpdate(context);
			}
			else if (action.equals("android.intent.action.MEDIA_SCANNER_FINISHED") || action.equals("android.provider.action.MTP_SESSION_END"))
			{
				AppUtils.markMediaScannerStopped(context);
		    	MediaScanner.setMediaScanning(false);
				
		    	// The broadcast's data URI string is stored as the path; addScannedPath ignores it
		    	// when it is null.
		    	MediaScanner.addScannedPath(intent.getDataString());
		    	
		    	if (MediaScanner.shouldSyncNow(context))
		    		SyncService.sendMediaMounted(context, intent.getDataString(), false);
		    	else
		    		SyncService.sendLiveListUpdate(context);
			}
			else if (action.equals("android.intent.action.MEDIA_SCANNER_STARTED"))
			{
				AppUtils.markMediaScannerStopped(context);
		    	MediaScanner.setMediaScanning(true);
		    	// Epoch milliseconds do not depend on the calendar's zone; the value goes to the
		    	// runnable as the moment scanning began.
		    	Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		        long milliseconds = c.getTimeInMillis();
				this.handler.post(new MetadataChangedRunnable(this, context, milliseconds));
		    	
		    	boolean showNotification = AppUtils.isShowNotifications(context);
				// The notification appears only when shouldSyncNow is true and either
				// notifications are enabled or the Sn2n flag is set. Both branches clear Sn2n
				// first, so that flag triggers it once.
				if (showNotification && MediaScanner.shouldSyncNow(context)) {
					AppUtils.setSn2n(context, false);
					SyncNotifier.showNotification(context);
				}
				else if (AppUtils.isSn2n(context) && MediaScanner.shouldSyncNow(context))
				{
					AppUtils.setSn2n(context, false);
					SyncNotifier.showNotification(context);
				}
			}
			else if (action.equals("android.intent.action.MEDIA_MOUNTED"))
			{
				AppUtils.markMediaScannerStopped(context);
		    	MediaScanner.setMediaScanning(true);
		    	Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		        long milliseconds = c.getTimeInMillis();
				this.handler.post(new MetadataChangedRunnable(this, context, milliseconds));
			}
	    }
	    catch (Exception e){}
	}
    
	/**
	 * True on a tablet build whatever is installed; otherwise true only when the Mac package is
	 * absent.
	 */
	public static boolean canSync(Context context)
	{
		return (context.getResources().getBoolean(ResourceIdsIo.isTablet)) || (!MediaScanner.isMacInstalled(context));
	}
	
    /**
     * For example, quickLoad on a tablet with the main package installed returns false, and
     * quickLoad on a phone always returns true. Without quickLoad, the Mac or main package blocks
     * syncing, and on tablets the Lite package also blocks it.
     */
    private static boolean shouldSyncNow(Context context)
    {
    	boolean isTablet = context.getResources().getBoolean(ResourceIdsIo.isTablet);
    	boolean quickLoad = context.getResources().getBoolean(ResourceIdsIo.quickLoad);
    	
    	if (quickLoad)
    	{
    		if (isTablet && isIsyncrAppInstalled(context))
    			return false;
    		else
    			return true;
    	}
    	if (isTablet)
    	{
	    	if (isLiteInstalled(context))
	    		return false;
	    	if (isMacInstalled(context))
	    		return false;
	    	if (isIsyncrAppInstalled(context))
	    		return false;
    	}
    	else
    	{
	    	if (isMacInstalled(context))
	    		return false;
	    	if (isIsyncrAppInstalled(context))
	    		return false;
    	}
    	return true;
    }
    
    public static boolean isLite2Installed(Context c)
    {
    	return AppLauncher.isAppInstalled(c, "com.valrezo.iSyncrLite2", false);
    }
    
    public static boolean isLiteInstalled(Context c)
    {
    	return AppLauncher.isAppInstalled(c, "com.valrezo.iSyncrLite", false);
    }
    
    public static boolean isMacLiteInstalled(Context c)
    {
    	return AppLauncher.isAppInstalled(c, "com.valrezo.iSyncr4MacLite", false);
    }
    
    public static boolean isMacInstalled(Context c)
    {
    	return AppLauncher.isAppInstalled(c, "com.valrezo.iSyncr4Mac", false);
    }
    
    public static boolean isIsyncrAppInstalled(Context c)
    {
    	return AppLauncher.isAppInstalled(c, "com.valrezo.iSyncr", false);
    }
    
    public static boolean isWiFiInstalled(Context c)
    {
    	return AppLauncher.isAppInstalled(c, "com.valrezo.iSyncr.WiFi", false);
    }
    
    public static boolean isWiFiLiteInstalled(Context c)
    {
    	return AppLauncher.isAppInstalled(c, "com.valrezo.iSyncr.WiFiLite", false);
    }
}
