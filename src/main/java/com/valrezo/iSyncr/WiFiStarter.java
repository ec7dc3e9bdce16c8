/*
 * Schedules the sync alarm with the application context; exceptions go to a reporting call and are
 * not rethrown.
 */
package com.valrezo.iSyncr;

import com.valrezo.iSyncr.WiFi.SyncAlarmScheduler;

class WiFiStarter
    implements Runnable
{

    WiFiStarter(ISyncrApp isyncrapp)
    {
        app = isyncrapp;
    }

    public void run() {
        try {
            SyncAlarmScheduler.scheduleSync(ISyncrApp.appContext);
        } catch (Exception e) {
            com.crashlytics.android.d.a(e);
        }
    }

    final ISyncrApp app;
}
