/*
 * Fetches the host's playlists for WifiSyncClient.listPlaylists, choosing the call by host
 * version: getPlaylists for hosts newer than 4.0.0, getPlaylistNames otherwise.
 */
package com.valrezo.iSyncr.WiFi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class ListPlaylistsRequest implements WifiRequest
{
    public List    result = null;
    final WifiSyncClient client;

    ListPlaylistsRequest(final WifiSyncClient client)
    {
        this.client = client;
        result = new ArrayList();
    }

    @Override
    public void execute(WiFiSyncSession session) throws CustomException, JSONException
    {
        // result is created once and reused across retry attempts, so clearing keeps each run from
        // adding onto an earlier one.
        result.clear();
        if (VersionChecks.isNewerThan4_0_0(client.hostInfo))
        {
            result.addAll(session.getPlaylists());
        }
        else
        {
            result.addAll(session.getPlaylistNames());
        }
    }

    @Override
    public int getRequestCode()
    {
        return 0;
    }

}
