package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker (Play services analytics) under the shortened name its
 * callers use: a(String) sets the screen name, a(Map) sends a hit. Plain: it sends nothing.
 */
public class g {

    public void a(String screenName) {
    }

    public void a(Map<String, String> hit) {
    }
}
