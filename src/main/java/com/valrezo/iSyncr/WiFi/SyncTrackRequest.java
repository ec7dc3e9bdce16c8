/*
 * Runs session.receiveAlbumArt with the track, drive, the client's service and index for
 * WifiSyncClient.syncTrack; there is no result field, so success shows only as not throwing.
 */
package com.valrezo.iSyncr.WiFi;

class SyncTrackRequest implements WifiRequest
{
    private HostTrack track    = null;
    private PlaylistSyncDrive drive = null;
    private int    index     = 0;
    final WifiSyncClient client;

    SyncTrackRequest(final WifiSyncClient client, HostTrack track, PlaylistSyncDrive drive, int index)
    {
        this.client = client;
        this.track = track;
        this.drive = drive;
        this.index = index;
    }

    @Override
    public void execute(WiFiSyncSession session) throws CustomException
    {
        session.receiveAlbumArt(track, drive, client.service, index);
    }

    @Override
    public int getRequestCode()
    {
        return 2;
    }

}
