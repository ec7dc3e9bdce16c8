/*
 * Application class that starts app-wide work and holds shared static state: the application
 * context, the id of the thread that ran onCreate, the package name, cached fonts, an optional
 * tracker and the lock used around media store queries. Its static helpers apply fonts to text
 * views, make tracking calls only when a tracker is set, and record whether external storage has
 * passed its write checks.
 */
package com.valrezo.iSyncr;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.valrezo.tools.DeviceCapabilities;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.Logger;
import com.valrezo.tools.ScanResult;

public class ISyncrApp extends Application {
	static {
		// Runs when the class loads, before onCreate, so the log tag is set for all later logging.
		Logger.setTag("iSyncr");
	}


	/**
	 * Application Context
	 */
	public static Context appContext;
	/**
	 * Id of the thread that ran onCreate, which is the main thread.
	 */
	public static long threadId;
	/**
	 * String containing the package name.
	 */
	 private static String packageName;

	/**
	 * Regular app font
	 */
    private static Typeface regularFont;
    
	/**
	 * Bold app font
	 */
    private static Typeface boldFont;
    
    /**
     * Main Tracker 
     */
    public static com.google.android.gms.analytics.g tracker;

    /**
     * Set once the storage checks in updateStatus pass; nothing in this class clears it.
     */
    public static boolean initialized = false;

    /**
     * Shared monitor; ExportPlaylistService holds it around its media store queries.
     */
    public static String databaseLock = "";
    
    @SuppressLint("NewApi")
	@Override
    public void onCreate() {
        super.onCreate();
        
        if (AppUtils.isSsEnabled(this)) {
        	com.crashlytics.android.d.a(this);
        }
        
        ISyncrApp.appContext = this.getApplicationContext();
        ISyncrApp.threadId = Thread.currentThread().getId();
        ISyncrApp.packageName = this.getPackageName();

        AppUtils.validateKey(this, (String) null);

		// On older platform versions AsyncTask ties its internal handler to the thread that first
		// loads the class, which is why the class is loaded here.
		try {
			// Make sure AsyncTask is loaded from the main thread.
			Class.forName("android.os.AsyncTask");
		}
		catch (ClassNotFoundException cnfe)
		{
			cnfe.printStackTrace();
		}
        
		StorageConfig.initialize(this);

        // WiFiStarter runs on its own thread, so onCreate returns without waiting for it.
        Thread t = new Thread(new com.valrezo.iSyncr.WiFiStarter(this));
        t.start();
	}
    
    public static void trackEvent(String category, String action, String label, long amount)
    {
    	 // With no tracker set, each tracking helper returns without doing anything.
    	 if( ISyncrApp.tracker != null ) {
    	        ISyncrApp.tracker.a(new com.google.android.gms.analytics.d()
    	        	    .a(category)
    	        	    .b(action)
    	        	    .c(label)
    	        	    .a(amount)
    	        	    .a());
    	 }
    }
    
    public static void trackScreen(String scr)
    {
    	 if( ISyncrApp.tracker != null ) {
    		 
    		    // For example, scr "Settings" becomes the package name, a dot, then "Settings".
    		    String screenName = ISyncrApp.packageName + "." + scr;
    		    
    		    tracker.a(screenName);

    		    tracker.a(new com.google.android.gms.analytics.c().a());

    	 }
    }
    
    public static void trackObject(Object object)
    {
    	 if( ISyncrApp.tracker != null ) {
 		    // Screen name is the package plus the simple class name, for example
 		    // "com.valrezo.iSyncr.ActivitySelectDrive".
 		    String screenName = ISyncrApp.packageName + "." + object.getClass().getSimpleName();
 		    
 		    tracker.a(screenName);

 		    tracker.a(new com.google.android.gms.analytics.c().a());
    	 }
    }
    public static void applyFont(Context ctx, TextView v) {
    	if( ctx == null || v == null )
    		return;
    	// Each font helper does nothing for a null context or view, or where custom fonts are
    	// unsupported.
    	if (DeviceCapabilities.supportsCustomFonts())
    	
    		v.setTypeface(getRegularFont(ctx));
    }
    
    public static void applyItalicFont(Context ctx, TextView v) {    	
    	if( ctx == null || v == null )
    		return;
    	if (DeviceCapabilities.supportsCustomFonts())
    	
    		v.setTypeface(getRegularFont(ctx), Typeface.ITALIC);
    }

    public static void applyBoldFont(Context ctx, TextView v) {
    	if( ctx == null || v == null )
    		return;

    	if (DeviceCapabilities.supportsCustomFonts())
    	
    		v.setTypeface(getBoldFont(ctx));
    }
    
    public static Typeface getRegularFont(Context ctx) {
    	// Loaded from assets on first use and cached in a static for the life of the process;
    	// later calls with any context reuse it.
    	if (regularFont == null)
    		regularFont = Typeface.createFromAsset(ctx.getAssets(), "font.ttf");
    	return regularFont;
    }
    
    public static Typeface getBoldFont(Context ctx) {
    	if (boldFont == null) 
    		boldFont = Typeface.createFromAsset(ctx.getAssets(), "fontBold.ttf");
    	return boldFont;
    }
  
    public static void updateStatus(Context c,ScanResult option) {
    	// Check once whether the SD card can be written; after that,
    	// report the secondary path.
    	if (DeviceCapabilities.supportsStorageCheck()  &&
    		    initialized == false &&
    		    ExternalStorage.canWriteToSd(c,true,new Log()) &&
    		    ExternalStorage.checkSdWritable(c,new Log())) {
    		    initialized = true;
    	}

    	// Only on an initialized device fill out the status
    	if( initialized == true ) {
    		option.summary = ExternalStorage.getSecondaryPath(c,new Log());
    	}
    }
}
