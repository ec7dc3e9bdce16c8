package com.valrezo.iSyncr;

/**
 * One row of ActivityPlaylistSelector: the playlist name in text.
 */
class PlaylistItem extends TextHolder {
}
