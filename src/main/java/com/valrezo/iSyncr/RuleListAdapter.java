/*
 * Draws the static PlaylistListFragment.rules list plus one trailing row that offers to add a live
 * list, and reuses row views through a RuleViewHolder tag.
 */
package com.valrezo.iSyncr;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class RuleListAdapter extends BaseAdapter {
	final PlaylistListFragment owner;

	public RuleListAdapter(PlaylistListFragment vmrs)
	{
		super();
		owner = vmrs;
	}

	public int getCount()
	{
		// The +1 is the add row; with no rules the count is 1 and only that row shows.
		return PlaylistListFragment.rules.size() + 1;
	}

	public Object getItem(int i)
	{
		// Returns the position itself, not the rule; callers index rules directly.
		return i;
	}

	public long getItemId(int i)
	{
		return i;
	}

	public View getView(int arg0, View arg1, ViewGroup arg2)
	{
		RuleViewHolder resultHolder = null;
		if (arg1 == null)
		{
			// Needs the fragment's inflator, which is set in onCreateView.
			arg1 = owner.inflator.inflate(LayoutIds.live_list_row, null);
			resultHolder = new RuleViewHolder(this);
			resultHolder.nameView = (TextView)arg1.findViewById(ViewIds.row_name);
			ISyncrApp.applyFont(owner.getActivity(), resultHolder.nameView);
			resultHolder.iconView = (ImageView)arg1.findViewById(ViewIds.row_icon);
			arg1.setTag(resultHolder);
		}
		else
		{
			resultHolder = (RuleViewHolder)arg1.getTag();
		}
		// Example: with 3 rules, positions 0 to 2 show rule names and position 3 shows the add
		// text.
		if (arg0 < PlaylistListFragment.rules.size())
		{
			SmartPlaylist temp = (SmartPlaylist)PlaylistListFragment.rules.get(arg0);
			resultHolder.nameView.setText(temp.name);
			resultHolder.iconView.setImageBitmap(PlaylistListFragment.icon);
			resultHolder.iconView.setVisibility(View.VISIBLE);
		}
		else
		{
			// last row: add a new live list
			resultHolder.nameView.setText(StringIds2.add_live_list);
			resultHolder.iconView.setVisibility(View.VISIBLE);
		}
		return arg1;
	}

	public void refresh()
	{
		notifyDataSetChanged();
	}
}
