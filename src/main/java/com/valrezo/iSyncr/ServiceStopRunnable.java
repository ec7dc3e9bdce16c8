/*
 * Runnable whose run calls onRefreshData on the SyncFragment it was built with.
 */
package com.valrezo.iSyncr;

public class ServiceStopRunnable implements Runnable
{
    final SyncFragment controller;
    public ServiceStopRunnable(SyncFragment controller)
    {
        this.controller = controller;
    }
    public void run()
    {
        controller.onRefreshData();
    }
}
