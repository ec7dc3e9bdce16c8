package com.valrezo.tools;

import android.content.Intent;
import android.net.Uri;

public class MarketIntents {
    /**
     * Creates an intent that opens the package in the market application
     */
    public static Intent createMarketIntent(String packageName) {
        String url = "market://details?id="+packageName;
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return myIntent;
    }
}
