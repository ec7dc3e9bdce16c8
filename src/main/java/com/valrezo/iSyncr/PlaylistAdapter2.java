/*
 * Renders each TextHolder in the selector's playlist list as a row showing its text and the shared
 * playlist icon, and reuses row views through a PlaylistViewHolder2 tag.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class PlaylistAdapter2 extends ArrayAdapter {
	final PlaylistSelectorFragment owner;

	PlaylistAdapter2(PlaylistSelectorFragment playlistSelectorFragment, Context context, int i, int j, List list) {
		super(context, i, j, list);
		owner = playlistSelectorFragment;
	}

	public View getView(int arg0, View arg1, ViewGroup arg2)
	{
		try {
			TextHolder holder = null;
			if (arg1 == null)
			{
				// Uses the static inflater set in PlaylistSelectorFragment.onCreate, so that must
				// have run before any row is drawn.
				arg1 = PlaylistSelectorFragment.inflater.inflate(LayoutIds.playlist_row, null);
				PlaylistViewHolder2 cache = new PlaylistViewHolder2(this);
				cache.nameView = (TextView)arg1.findViewById(ViewIds.row_name);
				ISyncrApp.applyFont(owner.getActivity(), cache.nameView);
				cache.iconView = (ImageView)arg1.findViewById(ViewIds.playlist_row_icon);
				// The tag lets a recycled row skip the findViewById lookups and the font setup.
				arg1.setTag(cache);
				holder = (TextHolder)this.getItem(arg0);
			}
			else
			{
				holder = (TextHolder)this.getItem(arg0);
			}
			PlaylistViewHolder2 views = (PlaylistViewHolder2)arg1.getTag();
			views.nameView.setText(holder.text);
			views.iconView.setImageBitmap(PlaylistSelectorFragment.icon);
		} catch (Exception e) {
			arg1 = null;
		}
		return arg1;
	}
}
