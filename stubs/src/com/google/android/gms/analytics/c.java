package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics screen-view hit builder under the shortened name its callers
 * use: a() builds the hit. Plain: the hit goes nowhere.
 */
public class c {

    public Map<String, String> a() {
        return new HashMap<String, String>();
    }
}
