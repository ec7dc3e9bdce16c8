/*
 * On every broadcast it receives, calls SyncAlarmScheduler.scheduleSync with the given context and
 * catches any exception so none escapes onReceive.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SyncAlarmScheduler.scheduleSync(context);
        } catch (Exception e) {
        }
    }
}
