/*
 * Wraps session.receivePlayCounts for WifiSyncClient's retry loop, keeping the boolean it returns
 * for the given string in result, which stays false until a call succeeds.
 */
package com.valrezo.iSyncr.WiFi;

class HasDirectoryRequest implements WifiRequest
{
    private String value     = null;
    public boolean    result    = false;
    final WifiSyncClient client;


    HasDirectoryRequest(final WifiSyncClient client, String value)
    {
        this.client = client;
        this.value = value;
    }

    @Override
    public void execute(WiFiSyncSession session) throws CustomException
    {
        result = session.receivePlayCounts(value);
    }

    @Override
    public int getRequestCode()
    {
        return 5;
    }

}
