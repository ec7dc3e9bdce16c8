/*
 * Runs one sync pass while holding Wi-Fi locks, and always asks the service to stop afterwards.
 * Without a Wi-Fi connection or an active access point it only stores a timestamped status
 * message. With no target host it discovers hosts, keeps those that are also configured, ensures a
 * sync manager for each and runs every manager's sync in turn; with a target host it syncs only
 * that host. The service's syncing flag covers the pass, and the flag, notification, listeners and
 * locks are cleaned up in nested finally blocks.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.AppUtils;
import com.valrezo.tools.AppLauncher;
import com.valrezo.tools.ProgressListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class SyncStarter implements Runnable
{
    public SyncStarter(ISyncrWiFiService owner, HostInfo target)
    {
        this.service = owner;
        this.host = target;
        // Set in the constructor, so the target, possibly null, is already the current host before
        // the task runs.
        ISyncrWiFiService.currentHost = host;
    }

    private HostInfo host = null;

    @Override
    public void run()
    {
        try
        {
        WifiLockHolder wakeLock = new WifiLockHolder();
        // Taken outside the inner try, so the locks are released only after the syncing flag,
        // notification and listeners have been cleaned up.
        wakeLock.acquireLocks(service);
        try
        {
        try
        {
            // Cleared in the finally below even when the pass fails.
            ISyncrWiFiService.syncing = true;
            new ProgressListener(service, "syncr").start();
            SyncEventDispatcher.notifyStart(service, null);

            // Check that we are connected to a network first
            WifiManager wifi = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);

            // The network counts as up when the device is an access point, or Wi-Fi is on with a
            // non-null SSID; otherwise only a status is stored.
            if (!AppLauncher.isWifiApEnabled(wifi) && (!wifi.isWifiEnabled() || (wifi.getConnectionInfo().getSSID() == null)))
            {
                String status = service.getString(StringIds.dj) + " " + DateFormat.getDateTimeInstance().format(new Date());

                AppUtils.setSyncStatus(service, status);
            }
            else
            {
                if (this.host == null)
                {
                    List knownHosts = AppUtils.getHostInfos(service);

                    // With no configured hosts, discovery is skipped and no status is written.
                    if (knownHosts.size() == 0)
                    {
                        // Don't waste time w/o config
                    }
                    else
                    {
                        List hosts = WifiHostFinder.getHosts(service);

                        // Discovery is retried twice, after 10 s and then after a further 60 s, so
                        // a pass with no reachable host waits over 70 s before giving up.
                        if (hosts.size() == 0)
                        {
                            Thread.sleep(10000);
                            hosts = WifiHostFinder.getHosts(service);

                            if (hosts.size() == 0)
                            {
                                Thread.sleep(60000);
                                hosts = WifiHostFinder.getHosts(service);
                            }
                        }

                        List configuredHosts = new ArrayList();

                        if (hosts.size() > 0)
                        {
                            // Walks the configured hosts, so matches keep configured order and are
                            // found by equals.
                            for (final Iterator it = knownHosts.iterator(); it.hasNext();)
                            {
                                HostInfo hi = (HostInfo) it.next();

                                // Use the found instance rather than the
                                // configured one
                                if (hosts.contains(hi))
                                    configuredHosts.add(hosts.get(hosts.indexOf(hi)));
                            }
                        }

                        // Written when no found host is configured, which includes discovery
                        // finding nothing.
                        if (configuredHosts.size() == 0)
                        {
                            String status = service.getString(StringIds.dk) + " " + DateFormat.getDateTimeInstance().format(new Date());

                            AppUtils.setSyncStatus(service, status);
                        }
                        else
                        {
                            // Managers are ensured for the matched hosts, but the loop below
                            // iterates every manager in the service's map, not only these.
                            for (HostInfo item : (List<HostInfo>) configuredHosts)
                                ISyncrWiFiService.ensureSyncManager(service, item);

                            // Must precede startThreads, which returns without starting anything
                            // outside Sync mode.
                            SyncManager.setMode(SyncManagerMode.Sync);

                            Collection managers = service.syncManagers
                                    .values();

                            for (SyncManager m : (Collection<SyncManager>) managers)
                            {
                                try
                                {
                                    // Each manager's host becomes the current host before its
                                    // sync; startThreads blocks until that sync finishes, so hosts
                                    // are synced one after another.
                                    ISyncrWiFiService.currentHost = m.host;
                                    Thread.yield();

                                    // An exception from one manager is swallowed so the remaining
                                    // managers still sync.
                                    m.startThreads();
                                }
                                catch (Exception ex)
                                {
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Runs before the lookup below; if no manager is then stored for this host,
                    // manager is null and startThreads throws, which the catch logs.
                    ISyncrWiFiService.ensureSyncManager(service, this.host);
                    SyncManager manager = (SyncManager) service.syncManagers
                            .get(this.host);

                    Thread.yield();

                    SyncManager.setMode(SyncManagerMode.Sync);
                    manager.startThreads();
                }
            }
        }
        catch (Exception ex)
        {
            // Restores the interrupt flag, for example after one of the sleeps above is
            // interrupted, so callers on this thread still see it; the failure is then logged.
            if (ex instanceof InterruptedException)
                Thread.currentThread().interrupt();
            Log.e("SyncStarter", "Sync pass failed", ex);
        }
        finally
        {
            ISyncrWiFiService.syncing = false;
            NotificationHelper.cancelNotification(service);
            SyncEventDispatcher.notifyService(service);
        }
        }
        finally
        {
            wakeLock.releaseLocks();
        }
        }
        finally
        {
            // Outermost finally, so the service is asked to stop even if taking the locks fails.
            this.service.requestStop();
        }
    }

    final ISyncrWiFiService service;
}
