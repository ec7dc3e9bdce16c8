package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash reporter SDK (Fabric) under the shortened name its callers
 * use: a(Context) starts it, a(Throwable) logs an exception, a(String, long) sets a key. Plain: it
 * records and sends nothing.
 */
public class d {

    public static void a(Context context) {
    }

    public static void a(Throwable e) {
    }

    public static void a(String key, long value) {
    }
}
