/*
 * Per-row cache of a player row's title and icon views, stored as the row's tag by
 * MediaItemAdapter.
 */
package com.valrezo.mediaWidget;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
	final MediaItemAdapter adapter;
	
	ViewHolder(MediaItemAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	TextView title;
	ImageView icon;
}
