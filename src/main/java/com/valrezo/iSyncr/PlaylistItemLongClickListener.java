/*
 * Long-press handler for playlist rows that forwards each long press to the fragment.
 */
package com.valrezo.iSyncr;

import android.view.View;
import android.widget.AdapterView;

class PlaylistItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final WiFiSyncFragment fragment;
    
    PlaylistItemLongClickListener(WiFiSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(final AdapterView parent, final View view, final int position, final long id) {
        fragment.onPlaylistItemLongClick(parent, view, position, id);
        // Returning false reports the long press as not consumed, so the list's own long-press
        // handling still runs.
        return false;
    }
}
