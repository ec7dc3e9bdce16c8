/*
 * Marker object that routes a drive check's work back to its DriveCheckTask.
 */
package com.valrezo.iSyncr;

class DriveCheckToken
{
    final DriveCheckTask task;
    DriveCheckToken(DriveCheckTask task)
    {
        this.task = task;
    }
}
