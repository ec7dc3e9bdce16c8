/*
 * Schedules one playlist for syncing to a chosen drive through SyncManager.schedulePlaylist, which
 * also saves the choice, reloads the playlists and republishes their state. A CustomException goes
 * to the dispatcher unchanged; any other exception is reported with a localized message from the
 * owning service.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.StringIds;

class PlaylistDriveSyncTask implements Runnable
{
    public SyncManager syncManager;

    public PlaylistDriveSyncTask(ISyncrWiFiService owner, SyncManager tracker,
            Playlist item, PlaylistSyncDrive drive)
    {
        this.service = owner;
        this.syncManager = tracker;
        this.playlist = item;
        this.drive = drive;
    }

    @Override
    public void run()
    {
        try
        {
            if (false)
                throw (CustomException) null;
            syncManager.schedulePlaylist(playlist, drive);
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
    /**
     * Volatile because it is written on the creating thread and read on the thread that runs the
     * task.
     */
    public volatile Playlist playlist = null;
    public volatile PlaylistSyncDrive drive = PlaylistSyncDrive.Default;
}
