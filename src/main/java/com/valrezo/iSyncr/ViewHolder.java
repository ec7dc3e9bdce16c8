/*
 * Caches a platform cell's label and icon views so PlatformAdapter.getView need not search them
 * again.
 */
package com.valrezo.iSyncr;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
	final PlatformAdapter adapter;
	ViewHolder(PlatformAdapter adapter)
	{
		this.adapter = adapter;
	}
	TextView label;
	ImageView icon;
}
