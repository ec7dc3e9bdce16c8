package com.valrezo.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.valrezo.iSyncr.ISyncrApp;

/**
 * Platform and device checks, by API level or screen size.
 */
public class DeviceCapabilities {

    private static final int SDK = Build.VERSION.SDK_INT;

    /** Context.getExternalFilesDirs exists. */
    public static boolean isKitKat() {
        return SDK >= 19;
    }

    public static boolean hasHoneycomb() {
        return SDK >= 11;
    }

    /** MediaStore.Files exists. */
    public static boolean isHoneycombOrLater() {
        return SDK >= 11;
    }

    /** File.setWritable exists. */
    public static boolean needsWritableFix() {
        return SDK >= 9;
    }

    /** ACTION_MEDIA_MOUNTED may only be sent by the system from KitKat on. */
    public static boolean shouldSkipScan() {
        return SDK >= 19;
    }

    /** Where the mounted broadcast is skipped, the app tells itself that a sync finished. */
    public static boolean shouldBroadcastFinish() {
        return SDK >= 19;
    }

    /** Apps may not write to the secondary SD card from KitKat on. */
    public static boolean hasSdCardRestrictions() {
        return SDK >= 19;
    }

    /** On KitKat itself writes and deletes on the SD card go through the media provider. */
    public static boolean needsServiceForWrites() {
        return SDK == 19 || SDK == 20;
    }

    /** Leaves the media provider a moment before a sync pass. */
    public static boolean needsStartupDelay() {
        return true;
    }

    public static boolean isNewSdk() {
        return SDK >= 11;
    }

    /** MediaMetadataRetriever is public. */
    public static boolean supportsMetadataRetriever() {
        return SDK >= 10;
    }

    /** Typeface.createFromAsset works on every supported version. */
    public static boolean supportsCustomFonts() {
        return true;
    }

    public static boolean supportsStorageCheck() {
        return SDK >= 19;
    }

    /** The Wi-Fi sleep policy is no longer an app-writable system setting. */
    public static boolean isLegacyDevice() {
        return SDK >= 17;
    }

    /** The Wi-Fi sleep policy is only set in the system Wi-Fi settings. */
    public static boolean isSupported() {
        return SDK >= 17;
    }

    public static boolean isWifiSupported() {
        return ISyncrApp.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /** Large or extra large screen. */
    public static boolean isTablet() {
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isWideScreen() {
        return isTablet();
    }

    public static boolean isPhone(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Tablets sync by USB with the desktop app. */
    public static boolean hasDesktopApp() {
        return isTablet();
    }
}
