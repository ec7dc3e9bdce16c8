/*
 * Caches a track row's title, subtitle, status icon and spinner so TrackListAdapter doesn't look
 * them up again on reuse.
 */
package com.valrezo.iSyncr;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class TrackViewHolder {
    final TrackListAdapter adapter;

    TextView title;

    TextView subtitle;

    ImageView statusIcon;

    ProgressBar spinner;

    TrackViewHolder(TrackListAdapter adapter) {
        this.adapter = adapter;
    }
}
