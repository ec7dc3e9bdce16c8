package com.valrezo.iSyncr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Drawer rows for ActivityMain.titleIds: each row shows the string of its id. The header row
 * (drawer_header) and the separator row (id 0, no string) are not selectable. The row layout's
 * root is a TextView.
 */
class DrawerAdapter extends ArrayAdapter<Integer>
{
	DrawerAdapter(Context context, int layoutId, Integer[] titleIds)
	{
		super(context, layoutId, titleIds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView row = (TextView)super.getView(position, convertView, parent);
		int titleId = getItem(position);
		row.setText(titleId == 0 ? "" : getContext().getString(titleId));
		if (titleId == StringIds.drawer_header)
			ISyncrApp.applyBoldFont(getContext(), row);
		else
			ISyncrApp.applyFont(getContext(), row);
		return row;
	}

	@Override
	public boolean isEnabled(int position)
	{
		int titleId = getItem(position);
		return titleId != 0 && titleId != StringIds.drawer_header;
	}
}
