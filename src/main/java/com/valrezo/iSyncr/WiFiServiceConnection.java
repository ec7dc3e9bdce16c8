/*
 * Links the binding to ISyncrWiFiService with the fragment. Connecting stores the service in
 * SyncFragment's static field and marks it bound, disconnecting clears both, and each posts a
 * runnable to the fragment's handler.
 */
package com.valrezo.iSyncr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrezo.iSyncr.WiFi.ServiceBinder;

class WiFiServiceConnection implements ServiceConnection
{
    final SyncFragment fragment;
    WiFiServiceConnection(SyncFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        SyncFragment.service = ((ServiceBinder)service).getService();
        fragment.serviceBound = true;
        // The follow-up runs later on the handler's thread, after the static field and the flag
        // are set.
        fragment.handler.post(new ServiceStartRunnable(fragment));
    }

    public void onServiceDisconnected(ComponentName name)
    {
        fragment.serviceBound = false;
        SyncFragment.service = null;
        fragment.handler.post(new ServiceStopRunnable(fragment));
    }
}
