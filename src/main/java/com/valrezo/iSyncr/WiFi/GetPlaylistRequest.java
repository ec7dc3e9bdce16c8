/*
 * Loads one playlist's songs into result for WifiSyncClient. For hosts newer than 4.0.0 it first
 * tries session.getSongsInPlaylistAlt and, if that throws CustomException, falls back to
 * getSongsInPlaylist; older hosts use getSongsInPlaylist directly.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

class GetPlaylistRequest implements WifiRequest
{
    private Playlist     plst   = null;
    public List       result = null;
    final WifiSyncClient client;


    GetPlaylistRequest(final WifiSyncClient client, Playlist plst)
    {
        this.client = client;
        this.plst = plst;
        result = new ArrayList();
    }

    @Override
    public void execute(WiFiSyncSession session) throws CustomException
    {
        // result is created once in the constructor and reused by every retry attempt, so it is
        // emptied before each run.
        result.clear();
        if (VersionChecks.isNewerThan4_0_0(client.hostInfo))
        {
            try
            {
                ErrorLogger.logMessage("Attempting to get playlist 2");
                result.addAll(session.getSongsInPlaylistAlt(client.service, plst));
            }
            catch (CustomException ce)
            {
                // Only CustomException triggers the fallback; other exceptions, and a failing
                // fallback, propagate to the retry loop.
                ErrorLogger.logMessage("Attempting to get playlist 1 after 2 failed");
                result.addAll(session.getSongsInPlaylist(client.service, plst));
            }
        }
        else
        {
            ErrorLogger.logMessage("Attempting to get playlist 1");
            result.addAll(session.getSongsInPlaylist(client.service, plst));
        }
    }

    @Override
    public int getRequestCode()
    {
        return 1;
    }

}
