/*
 * Tap handler for playlist rows that hands the tap to the fragment. It passes the list view
 * captured at construction, not the adapter view Android reports.
 */
package com.valrezo.iSyncr;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    final WiFiSyncFragment fragment;
    final ListView listView;

    PlaylistItemClickListener(WiFiSyncFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        fragment.onPlaylistItemClick(listView, view, position, id);
    }
}
