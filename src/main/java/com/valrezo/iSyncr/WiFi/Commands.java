/*
 * Twenty command constants, several in numbered variants such as SendSongsInPlaylist2 and
 * SendSongsInPlaylist3; ordinal() follows declaration order, so reordering shifts the values.
 */
package com.valrezo.iSyncr.WiFi;

public enum Commands {
    SendPlaylistNames,
    SendSongsInPlaylist,
    ReceivePassword,
    ReceivePlayCounts,
    ReceiveSongRatings,
    SendFile,
    SendAlbumArt,
    ReceiveAmazonMp3,
    DoesTrackExist,
    ITunesException,
    IdentifyHost,
    GetPhotosToUpload,
    UploadPhoto,
    GetVideosToUpload,
    UploadVideo,
    ReceivePlaylists,
    ReceiveBookmarks,
    SendPlaylistNames2,
    SendSongsInPlaylist2,
    SendSongsInPlaylist3,
}
