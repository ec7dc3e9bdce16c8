/*
 * Pairs a track's on-disk status with a timestamp, both publicly mutable.
 */
package com.valrezo.iSyncr.WiFi;

public class DiskStatus {
    public DiskStatus(TrackOnDisk s, long t) {
        status = s;
        timestamp = t;
    }

    public TrackOnDisk status;
    public long timestamp;
}
