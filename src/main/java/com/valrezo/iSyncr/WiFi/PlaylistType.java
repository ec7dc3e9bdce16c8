package com.valrezo.iSyncr.WiFi;

/**
 * Type of playlist.
 */
public enum PlaylistType {
	/**
	 * Run of the mill playlist.
	 */
	NotSmart,
	/**
	 * iTunes smart playlist.
	 */
	Smart,
	/**
	 * Special playlist.
	 */
	Special,
	/**
	 * Unknown.
	 */
	Unknown,

	/**
	 * Full library.
	 */
	Library,
	/**
	 * Unplayed podcast playlists, with audio and video kept as separate types.
	 */
	UnplayedAudioPodcast,
	UnplayedVideoPodcast
};
