/*
 * Wraps session.uploadSongFile for WifiSyncClient's retry loop: the HostTrack, index, count and
 * the client's service pass straight through, and the boolean outcome lands in result.
 */
package com.valrezo.iSyncr.WiFi;

import java.security.NoSuchAlgorithmException;

class IsTrackSyncedRequest implements WifiRequest
{
    private HostTrack track = null;
    private int index = 0;
    private int count = 0;
    public boolean result = false;
    final WifiSyncClient client;


    IsTrackSyncedRequest(final WifiSyncClient client, HostTrack track, int index, int count)
    {
        this.client = client;
        this.track = track;
        this.index = index;
        this.count = count;
    }

    @Override
    public void execute(WiFiSyncSession session) throws CustomException, NoSuchAlgorithmException
    {
        // index and count come from isTrackSynced's videoGroupId and videoGroupIndex arguments, in
        // that order.
        result = session.uploadSongFile(track, index, count, client.service);
    }

    @Override
    public int getRequestCode()
    {
        return 3;
    }

}
