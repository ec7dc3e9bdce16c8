/*
 * Broadcast receiver that, on SDK 8 and up, forwards the triggering broadcast to AutoMountService
 * when the "automountpref" preference set through AutoMountSettings is true.
 */
package com.valrezo.automount;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UMSReciever extends BroadcastReceiver
{

    @Override public void onReceive(Context context, Intent intent)
    {
        // Any exception is swallowed without logging, so a failure leaves no trace.
        try
        {
            // Below SDK 8 nothing is started here.
            if (AutoMountSettings.isFroyoOrNewer())
            {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                if (settings != null)
                {
                    if (settings.getBoolean("automountpref", false))
                    {
                        Intent myIntent = new Intent("com.valrezo.automount.incoming");
                        // The explicit component means only this package's AutoMountService
                        // receives the intent; extras from the incoming broadcast are copied
                        // along.
                        myIntent.setComponent(new ComponentName(context.getPackageName(), "com.valrezo.automount.AutoMountService"));
                        myIntent.putExtras(intent);
                        context.startService(myIntent);
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }
}
