/*
 * Click handler that asks the hosting activity to show its Wi-Fi help; it does nothing unless that
 * activity is an ActivityMain. showStatusMessage attaches it to the primary message text.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.view.View;

class ActivityReturnClickListener implements View.OnClickListener {
    final WiFiSyncFragment fragment;
    final Activity activity;

    ActivityReturnClickListener(WiFiSyncFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity != null && activity instanceof ActivityMain) {
            ActivityMain am = (ActivityMain) activity;
            am.showWiFiHelp();
        }
    }
}
