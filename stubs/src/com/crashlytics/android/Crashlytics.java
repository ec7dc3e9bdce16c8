package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash reporter SDK (Fabric), which is not served from Maven Central.
 * Plain: it records and sends nothing.
 */
public class Crashlytics {

    public static void logException(Throwable e) {
    }

    public static void setString(String key, String value) {
    }
}
