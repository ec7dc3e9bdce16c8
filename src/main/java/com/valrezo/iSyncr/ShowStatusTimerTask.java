/*
 * Timer task scheduled by startTimeout. It runs on the Timer's background thread, so it only posts
 * ShowStatusRunnable to the UI thread, where views may be changed.
 */
package com.valrezo.iSyncr;

import android.app.Activity;

import java.util.TimerTask;

class ShowStatusTimerTask extends TimerTask {
    final WiFiSyncFragment fragment;
    final Activity activity;

    ShowStatusTimerTask(WiFiSyncFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ShowStatusRunnable(this));
    }
}
