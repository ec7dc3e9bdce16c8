/*
 * Schedules every playlist the given SyncManager currently lists onto one drive, on whatever
 * thread runs this task, by calling scheduleAll with the drive passed to the constructor. A
 * CustomException goes to the dispatcher unchanged; any other exception is reported with a
 * localized message taken from the owning service.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.StringIds;

class DriveSyncTask implements Runnable
{
    public SyncManager syncManager;

    public DriveSyncTask(ISyncrWiFiService owner, SyncManager tracker,
            PlaylistSyncDrive drive)
    {
        this.service = owner;
        this.syncManager = tracker;
        this.drive = drive;
    }

    @Override
    public void run()
    {
        try
        {
            if (false)
                throw (CustomException) null;
            syncManager.scheduleAll(drive);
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
     * Starts as Default but the constructor replaces it; volatile so the value set on the creating
     * thread is seen by the thread that runs the task.
     */
    public volatile PlaylistSyncDrive drive = PlaylistSyncDrive.Default;
}
