/*
 * Binder returned to clients of the Wi-Fi service; getService hands back the service instance
 * given at construction so a client can call it directly.
 */
package com.valrezo.iSyncr.WiFi;

import android.os.Binder;

public class ServiceBinder extends Binder
{
    public ServiceBinder(ISyncrWiFiService service)
    {
        super();
        this.service = service;
    }

    public ISyncrWiFiService getService()
    {
        return this.service;
    }

    final ISyncrWiFiService service;
}
