/*
 * Holds one row's label, icon, view stub and progress bar for the PlaylistItemListAdapter that
 * created it, so a row's child views need to be looked up only once.
 */
package com.valrezo.iSyncr;

import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class AdapterViewHolder {
    final PlaylistItemListAdapter owner;

    TextView label;

    ImageView icon;

    ViewStub stub;

    ProgressBar progress;

    AdapterViewHolder (PlaylistItemListAdapter owner) {
        this.owner = owner;
    }
}
