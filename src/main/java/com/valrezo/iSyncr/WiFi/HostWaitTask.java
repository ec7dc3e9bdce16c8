/*
 * Runnable that waits up to 60 seconds for sync hosts, polling WifiHostFinder.getHosts every 500
 * ms and stopping at the first non-empty result. Whatever list it ends with, possibly empty, goes
 * to SyncEventDispatcher.notifyList. Any exception is reported as an empty list.
 */
package com.valrezo.iSyncr.WiFi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class HostWaitTask implements Runnable {

    final ISyncrWiFiService   service;
    ISyncrWiFiService rService;

    public HostWaitTask(ISyncrWiFiService service,
            ISyncrWiFiService remoteService)
    {
        this.service = service;
        this.rService = null;

        rService = remoteService;
    }

    @Override
    public void run() {
        List hosts = null;

        try
        {
            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // Wait for some hosts
            long msStart = today.getTimeInMillis();

            final long msPause = 500;
            final long msEnd = 60000; // 60 seconds

            final long msWaitEnd = msStart + msEnd;

            do
            {
                hosts = WifiHostFinder.getHosts(rService);

                if (hosts.size() > 0)
                {
                    // We have a host -- let's stop waiting
                    // and notify the listeners of the result
                    break;
                }

                Thread.sleep(msPause);

                today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            } while (today.getTimeInMillis() < msWaitEnd);

        }
        catch (Exception e)
        {
            hosts = new ArrayList();
        }

        SyncEventDispatcher.notifyList(hosts);
    }
}
