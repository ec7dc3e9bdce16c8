package com.valrezo.tools.Database;

/**
 * Tags read by Mp4TagReader. Values are String, except Year, Track and Disk (Integer) and
 * Compilation (Boolean).
 */
public enum MediaTag {
    Album, Artist, AlbumArtist, Year, Title, Genre, Track, Disk, Compilation
}
