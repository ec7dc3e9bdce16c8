/*
 * Forwards row taps from the track list to TrackSyncFragment.onTrackItemClick.
 */
package com.valrezo.iSyncr;

import android.view.View;
import android.widget.AdapterView;

class TrackItemClickListener implements AdapterView.OnItemClickListener {
    final TrackSyncFragment fragment;


    TrackItemClickListener(TrackSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Passes the fragment's own listView rather than the parent argument the framework
        // supplies.
        fragment.onTrackItemClick(fragment.listView, view, position, id);

    }

}
