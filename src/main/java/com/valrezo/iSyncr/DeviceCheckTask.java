/*
 * Background task that checks network connectivity. With a connection it asks the main activity to
 * check trial expiry; without one it passes the offline case to the activity's sync controller.
 */
package com.valrezo.iSyncr;

import android.os.AsyncTask;

class DeviceCheckTask extends AsyncTask<Void, Integer, Long> {
    final ActivityMain activity;

    DeviceCheckTask(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return runDeviceCheck(params);
    }

    /**
     * Runs on the worker thread, so both activity calls happen off the UI thread. It always
     * returns null.
     */
    protected Long runDeviceCheck(Void... params) {
        NetworkChecker n = new NetworkChecker();
        boolean canConnect = n.canConnect();
        if (canConnect) {
            activity.checkTrialExpired();
        } else {
            activity.syncController.handleOffline();
        }
        return null;
    }
}
