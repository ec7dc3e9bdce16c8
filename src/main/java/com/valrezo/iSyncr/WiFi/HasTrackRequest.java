/*
 * Wraps session.doesTrackExist for WifiSyncClient's retry loop, keeping the boolean it returns for
 * the given HostTrack in result, which stays false until a call succeeds.
 */
package com.valrezo.iSyncr.WiFi;

class HasTrackRequest implements WifiRequest
{
    private HostTrack track  = null;
    public boolean    result = false;
    final WifiSyncClient client;


    HasTrackRequest(final WifiSyncClient client, HostTrack track)
    {
        this.client = client;
        this.track = track;
    }

    @Override
    public void execute(WiFiSyncSession session) throws CustomException
    {
        result = session.doesTrackExist(track);
    }

    @Override
    public int getRequestCode()
    {
        return 4;
    }

}
