/*
 * Downloads one host track to a given drive as a Callable task. It marks the track in progress,
 * notifies the operation's listener, and has the WifiSyncClient push the file. It fetches album
 * art only when the track is then confirmed on disk.
 */
package com.valrezo.iSyncr.WiFi;

import java.util.concurrent.Callable;

class TrackDownloadTask implements Callable {
    final WifiSyncClient client;
    final SyncOperation operation;
    final PlaylistSyncDrive performDrive;
    final HostTrack track;
    final int totalCnt;
    final int trackCnt;

    TrackDownloadTask(SyncOperation syncOperation, HostTrack hostTrack, PlaylistSyncDrive playlistSyncDrive, int trackCnt, WifiSyncClient wifiSyncClient, int totalCnt) {
        this.operation = syncOperation;
        this.track = hostTrack;
        this.performDrive = playlistSyncDrive;
        this.trackCnt = trackCnt;
        this.client = wifiSyncClient;
        this.totalCnt = totalCnt;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws CustomException {
        return download();
    }

    public HostTrack download() throws CustomException {
        // Priority 2 is below Thread.NORM_PRIORITY (5), so downloads yield to other threads.
        Thread.currentThread().setPriority(2);
        this.operation.logMessage(String.format("Downloading track: \"%s - %s\"", this.track.fileName, this.track.title) + " to drive " + this.performDrive.name() + " on thread - " + this.trackCnt);
        // The track is marked InProgress with timestamp 0 before the transfer, so a status read
        // during the download sees it as unfinished.
        this.track.putOnDisk(this.operation.service, new DiskStatus(TrackOnDisk.InProgress, 0L), this.performDrive, this.operation.scanResult);
        this.operation.statusListener.onSyncRequest(this.track);
        this.client.pushTrack(this.track, this.totalCnt, this.operation.unsyncedTrackCount, this.performDrive, this.trackCnt);
        // Passes true and rereads the status after the push, so album art is only fetched for a
        // file that really landed.
        if (this.track.resolveOnDisk(this.operation.service, this.performDrive, true, this.operation.scanResult).status == TrackOnDisk.Yes) {
            this.operation.downloadAlbumArt(this.track, this.performDrive, this.client, this.trackCnt);
        }
        return this.track;
    }
}
