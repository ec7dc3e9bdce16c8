/*
 * ArrayAdapter that renders each QuickActionItem as a row with an icon and a title, and recycles
 * rows through a ViewHolder stored in the view tag. It reads the inflater, factory and typeface
 * from its QuickAction, so the rows follow that popup's settings.
 */
package com.valrezo.tools.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrezo.tools.ResourceIdsOne;
import com.valrezo.tools.ResourceIdsTwo;

import java.util.List;

/**
 * Adapter class for action items. Will be used to create and recycle action
 * view objects
 */
class QuickActionAdapter extends ArrayAdapter
{

	final QuickAction quickAction;

	public QuickActionAdapter(QuickAction quickAction, Context context,
			List objects)
	{
		// The resource id passed is 0 because getView builds every row itself.
		super(context, 0, objects);
		this.quickAction = quickAction;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;

		ViewHolder holder;

		if (convertView == null)
		{
			if (quickAction.viewFactory != null)
			{
				view = quickAction.viewFactory.createView(quickAction.context,
						quickAction.inflater, "list_item_quick_action",
						ResourceIdsTwo.layoutIdOne);
			}
			else
			{
				view = quickAction.inflater.inflate(ResourceIdsTwo.layoutIdOne, null);
			}

			holder = new ViewHolder();
			if (quickAction.viewFactory != null)
			{
				holder.icon = (ImageView) quickAction.viewFactory.inflateView(
						quickAction.context, view, "icon", ResourceIdsOne.resourceIdTwo);
				holder.title = (TextView) quickAction.viewFactory.inflateView(
						quickAction.context, view, "title", ResourceIdsOne.resourceIdFour);
			}

			// The fallback depends on the icon alone: if the factory found no icon, both views are
			// looked up by id in the row layout.
			if (holder.icon == null)
			{
				holder.icon = (ImageView) view.findViewById(ResourceIdsOne.resourceIdTwo);
				holder.title = (TextView) view.findViewById(ResourceIdsOne.resourceIdFour);
			}

			// The typeface is applied only when a row is created; recycled rows keep the one set
			// at that time.
			if (quickAction.typeface != null)
			{
				holder.title.setTypeface(quickAction.typeface);
			}

			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		QuickActionItem item = (QuickActionItem) getItem(position);

		// Both branches set visibility because a recycled row may carry the other state; a null
		// icon uses GONE so the title takes its space.
		if (item.getIcon() != null)
		{
			holder.icon.setImageDrawable(item.getIcon());
			holder.icon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.icon.setVisibility(View.GONE);
		}
		holder.title.setText(item.getTitle());

		return view;
	}

}
