/*
 * Holds a playlist row's name and icon views, stored as the row tag so PlaylistAdapter2 can reuse
 * them.
 */
package com.valrezo.iSyncr;

import android.widget.ImageView;
import android.widget.TextView;

class PlaylistViewHolder2 {
	PlaylistViewHolder2(PlaylistAdapter2 playlistAdapter2) {
		adapter = playlistAdapter2;
	}

	TextView nameView;
	ImageView iconView;
	final PlaylistAdapter2 adapter;
}
