package com.valrezo.tools.Database;

/**
 * Which tag fills the MediaStore artist: the artist, the album artist of compilations, or the
 * album artist always.
 */
public enum ArtistUpdateType {
    ArtistForAll, AlbumArtistForCompilations, AlbumArtistForAll
}
