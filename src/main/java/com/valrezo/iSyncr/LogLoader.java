/*
 * Loads the syncr log file on a background thread and posts its text to the UI thread, where
 * LogTextUpdater fills the fragment's log view. Any failure, including a missing log file, is
 * passed to the two reporting calls and leaves the view unchanged.
 */
package com.valrezo.iSyncr;

import android.app.Activity;

import com.valrezo.tools.ProgressListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

class LogLoader
    implements Runnable
{

    LogLoader(WiFiLogFragment wifilogfragment, Activity activity1)
    {
        fragment = wifilogfragment;
        activity = activity1;
    }

    public void run() {
        try {
            File file = ProgressListener.getLogFile(activity, "syncr");
            BufferedInputStream bufferedinputstream = new BufferedInputStream(new FileInputStream(file));
            String s;
            try {
                s = WiFiLogFragment.readStream(bufferedinputstream);
            } finally {
                bufferedinputstream.close();
            }
            activity.runOnUiThread(new LogTextUpdater(this, s));
        } catch (Exception e) {
            com.crashlytics.android.d.a(e);
            Log2.logException(e);
        }
    }

    final Activity activity;
    final WiFiLogFragment fragment;
}
