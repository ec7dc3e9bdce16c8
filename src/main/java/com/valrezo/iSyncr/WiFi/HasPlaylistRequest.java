/*
 * Wraps session.receiveSongRatings for WifiSyncClient's retry loop, keeping the boolean it returns
 * for the given string in result, which stays false until a call succeeds.
 */
package com.valrezo.iSyncr.WiFi;

class HasPlaylistRequest implements WifiRequest
{
    private String value     = null;
    public boolean    result    = false;
    final WifiSyncClient client;


    HasPlaylistRequest(final WifiSyncClient client, String value)
    {
        this.client = client;
        this.value = value;
    }

    @Override
    public void execute(WiFiSyncSession session) throws CustomException
    {
        result = session.receiveSongRatings(value);
    }

    @Override
    public int getRequestCode()
    {
        return 6;
    }

}
