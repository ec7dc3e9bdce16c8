package com.valrezo.tools.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for the quick action view
 */
class ViewHolder
{
	/**
	 * Kept as a row view's tag so recycled rows skip id lookups.
	 */
	ImageView icon;
	TextView title;
}
