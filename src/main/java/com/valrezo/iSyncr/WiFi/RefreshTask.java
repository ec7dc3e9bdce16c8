/*
 * Calls SyncManager.resetAndSync, which unschedules every playlist, saves, reloads and
 * republishes. A CustomException goes to the dispatcher unchanged; any other exception is reported
 * with a localized message from the owning service.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.StringIds;

class RefreshTask implements Runnable
{
    public SyncManager syncManager;

    public RefreshTask(ISyncrWiFiService owner, SyncManager tracker)
    {
        this.service = owner;
        this.syncManager = tracker;
    }

    @Override
    public void run()
    {
        try
        {
            if (false)
                throw (CustomException) null;
            syncManager.resetAndSync();
        }
        catch (CustomException ce)
        {
            SyncEventDispatcher.notifyException(this.service, ce);
        }
        catch (Exception ex)
        {
            SyncEventDispatcher.notifyErrorWithInfo(this.service.getString(StringIds.bI), ex);
        }
    }

    final ISyncrWiFiService service;
}
