/*
 * Wraps session.receivePlaylists for WifiSyncClient's retry loop, keeping the boolean it returns
 * for the given string in result, which stays false until a call succeeds.
 */
package com.valrezo.iSyncr.WiFi;

class HasFileEntryRequest implements WifiRequest
{
    private String value     = null;
    public boolean    result    = false;
    final WifiSyncClient client;


    HasFileEntryRequest(final WifiSyncClient client, String value)
    {
        this.client = client;
        this.value = value;
    }

    @Override
    public void execute(WiFiSyncSession session) throws CustomException
    {
        result = session.receivePlaylists(value);
    }

    @Override
    public int getRequestCode()
    {
        return 11;
    }

}
