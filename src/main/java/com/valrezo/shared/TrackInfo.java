/*
 * Holds one track's metadata and play statistics in public fields preset to Unknown, -1, 0 or
 * false. getKey combines title, artist, album and path into a lookup key.
 */
package com.valrezo.shared;

import com.valrezo.MusicMonitor2.SongIdentifier;

public class TrackInfo {
	public SongIdentifier identifier = SongIdentifier.getInvalidIdentifier();
	public String title = "Unknown";
	public String artist = "Unknown";
	public String album = "Unknown";
	public Long albumId = -1L;
	public Integer priority = 3;
	public Integer rating = -1;
	public Long startTime = -1L;
	public Long endTime = -1L;
	public Long playTime = 0L;
	public Long lastPlayTime = 0L;
	public Long dateAdded = 0L;
	public Long dateModified = 0L;
	public Boolean isPlaying = false;
	public Long bookmark = 0L;
	public String path = "";
	public Long trackNumber = 0L;
	public Long discNumber = 0L;
	
	public Long playCount = 0L;
	public Long skipCount = 0L;
	public Long year = 0L;
	public Long bitrate = 0L;
	public Boolean isFavorite = false;
	
	public Long sampleRate = 0L;

	public String getKey() {
		return buildKey(title, artist, album, path);
	}
	
	/**
	 * Each part is lowercased and trimmed, then joined with '?'. For example, " Song ", "Band",
	 * "LP", "/a.mp3" gives "song?band?lp?/a.mp3"; a null part throws NullPointerException.
	 */
	public static String buildKey(String title, String artist, String album, String path) {
		return title.toLowerCase().trim() + "?"
            + artist.toLowerCase().trim() + "?"
            + album.toLowerCase().trim() + "?"
            + path.toLowerCase().trim();
	}
}
