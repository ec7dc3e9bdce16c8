/*
 * List adapter for the playlist picker that turns each PlaylistItem into a row. Recycled rows are
 * reused through a PlaylistViewHolder kept in the row's tag. Each row shows the item's text and
 * the selector's shared default icon.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class PlaylistAdapter extends ArrayAdapter {
    final ActivityPlaylistSelector selector;

    /**
     * All arguments pass straight through to ArrayAdapter. The selector is kept only for applying
     * the app font.
     */
    PlaylistAdapter(ActivityPlaylistSelector selector, Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.selector = selector;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        try {
            PlaylistViewHolder holder;
            // The backing list must hold PlaylistItem objects; anything else fails this cast and
            // falls through to the catch.
            PlaylistItem item = (PlaylistItem) getItem(position);

            // A new row is inflated only when there is no recycled view, so the font is applied
            // once per inflated row.
            if (convertView == null) {
                row = ActivityPlaylistSelector.inflater.inflate(LayoutIds.playlistRow, null);

                holder = new PlaylistViewHolder(this);
                holder.title = (TextView) row.findViewById(ViewIds.playlistName);
                ISyncrApp.applyFont(selector, holder.title);

                holder.icon = (ImageView) row.findViewById(ViewIds.playlistIcon);

                row.setTag(holder);
            } else {
                // A recycled row already carries the holder that was set in its tag when it was
                // inflated.
                holder = (PlaylistViewHolder) convertView.getTag();
                row = convertView;
            }

            holder.title.setText(item.text);
            holder.icon.setImageBitmap(ActivityPlaylistSelector.defaultIcon);
        } catch (Exception e) {
            // Any exception makes the method return null instead of a row.
            row = null;
        }
        return row;
    }

}
