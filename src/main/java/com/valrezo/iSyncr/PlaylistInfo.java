/*
 * Holds a playlist name and its ids in two stores: the external audio playlists and, where phone
 * storage can be queried, MediaCounter's phone-storage playlists. An id of -1 means not set, and
 * hasMembers counts member rows only for ids above -1.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrezo.tools.ExternalStorage;

public class PlaylistInfo
{
    int playlistId = -1;
    int membersId = -1;
    String name = null;
    PlaylistInfo(Context context, String thisItem)
    {
        name = thisItem;
        playlistId = MediaCounter.getPlaylistId(context, thisItem, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);

        if (ExternalStorage.canQueryPhoneStorage(context))
            membersId = MediaCounter.getPlaylistId(context, thisItem, MediaCounter.phoneStoragePlaylistsUri);
    }

    public void updateLastPath(Context context)
    {
        Uri sUri = MediaCounter.exportPlaylist(context, playlistId);
        // The exported Uri's last segment must be numeric; otherwise parseLong throws
        // NumberFormatException.
        Long plOrder = Long.parseLong(sUri.getLastPathSegment());
        MediaCounter.rebuildPlaylistMembers(context, playlistId, plOrder);
    }

    public boolean hasMembers(Context context)
    {
        long count = 0L;
        if (playlistId > -1)
        {
            Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            count += MediaCounter.countRows(context, membersUri);
        }

        if (membersId > -1)
        {
            Uri membersUri = Uri.withAppendedPath(MediaCounter.phoneStoragePlaylistsUri, membersId + "/members");
            count += MediaCounter.countRows(context, membersUri);
        }
        // Example: 0 external members plus 3 phone-storage members gives 3, so the result is true.
        return count > 0;
    }

    public String getName()
    {
        return name;
    }
}
