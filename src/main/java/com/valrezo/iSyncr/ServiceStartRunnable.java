/*
 * Runnable that calls loadData on its SyncFragment, so the load can be posted to a handler or
 * thread.
 */
package com.valrezo.iSyncr;

public class ServiceStartRunnable implements Runnable
{
    final SyncFragment controller;
    public ServiceStartRunnable(SyncFragment controller)
    {
        this.controller = controller;
    }

    public void run()
    {
        controller.loadData();
    }
}
