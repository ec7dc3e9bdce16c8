/*
 * Calls SyncManager.addPlaylist, which sets the playlist back to Add so it is no longer scheduled,
 * then saves, reloads and republishes. A CustomException goes to the dispatcher unchanged; any
 * other exception is reported with a localized message from the owning service.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.StringIds;

class PlaylistSyncTask implements Runnable
{
    public SyncManager syncManager;

    public PlaylistSyncTask(ISyncrWiFiService owner, SyncManager tracker, Playlist item)
    {
        this.service = owner;
        this.syncManager = tracker;
        this.playlist = item;
    }

    @Override
    public void run()
    {
        try
        {
            if (false)
                throw (CustomException) null;
            syncManager.addPlaylist(playlist);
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
    public volatile Playlist playlist;
}
