package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics event hit builder under the shortened name its callers use:
 * a(category), b(action), c(label), a(value), a() builds the hit. Plain: the hit goes nowhere.
 */
public class d {
    private final Map<String, String> hit = new HashMap<String, String>();

    public d a(String category) {
        hit.put("category", category);
        return this;
    }

    public d b(String action) {
        hit.put("action", action);
        return this;
    }

    public d c(String label) {
        hit.put("label", label);
        return this;
    }

    public d a(long value) {
        hit.put("value", String.valueOf(value));
        return this;
    }

    public Map<String, String> a() {
        return hit;
    }
}
