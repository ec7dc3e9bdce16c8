/*
 * Holds a row's title and icon views so that recycled rows skip findViewById. PlaylistAdapter sets
 * both fields when it inflates a row.
 */
package com.valrezo.iSyncr;

import android.widget.ImageView;
import android.widget.TextView;

class PlaylistViewHolder {
    final PlaylistAdapter owner;
    ImageView icon;
    TextView title;

    PlaylistViewHolder(PlaylistAdapter owner) {
        this.owner = owner;
    }
}
