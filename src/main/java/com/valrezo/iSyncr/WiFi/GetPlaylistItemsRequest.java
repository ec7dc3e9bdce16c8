/*
 * Wraps session.getVideosToUpload for WifiSyncClient's retry loop and stores the list it returns
 * in result.
 */
package com.valrezo.iSyncr.WiFi;

import java.util.List;

class GetPlaylistItemsRequest implements WifiRequest
{
    private List list = null;
    public List result = null;
    final WifiSyncClient client;

    GetPlaylistItemsRequest(final WifiSyncClient client, List list)
    {
        this.client = client;
        this.list = list;
    }

    @Override
    public void execute(WiFiSyncSession session) throws CustomException
    {
        // Overwritten on each attempt, so result holds the list from the attempt that succeeded.
        result = session.getVideosToUpload(list);
    }

    @Override
    public int getRequestCode()
    {
        return 9;
    }

}
