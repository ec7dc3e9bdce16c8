/*
 * Static gate around Android logging: nothing is written until enableLogging is called. Every
 * message, including ordinary ones, goes out at error level under the current tag. Both the tag
 * and the flag are shared, unsynchronized static state.
 */
package com.valrezo.tools;

import android.util.Log;

public class Logger {

    private static String tag = "ExampleSoftTools";
    private static boolean enabled = false;

    public static void enableLogging() {
        enabled = true;
    }
    
    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void logException(final Throwable e) {
        if (isLoggingEnabled()) {
            Log.e(tag, FileNames.stackTraceToString(e));
        }
    }
    
    public static boolean isLoggingEnabled() {
        return enabled;
    }
    
    public static void logMessage(final String message) {
        if (isLoggingEnabled()) {
            Log.e(tag, message);
        }
    }
}
