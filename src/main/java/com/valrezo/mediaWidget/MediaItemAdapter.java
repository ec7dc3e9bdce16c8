/*
 * Renders PlayerInfo items as list rows showing a label and an icon, reusing recycled rows through
 * a ViewHolder kept in each row's tag.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrezo.iSyncr.IdRes;
import com.valrezo.iSyncr.LayoutIds2;
import com.valrezo.mediaWidget.model.PlayerInfo;

import java.util.List;

class MediaItemAdapter extends ArrayAdapter
{
	private LayoutInflater inflater = null;
	
	@SuppressWarnings("unused")
	private MediaItemAdapter()
	{
		super(null, 0);
	}
	
	MediaItemAdapter(Context context, int resource, int textViewResourceId, List objects)
	{
		super(context, resource, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View returnView = null;
		try
		{
			final Context context = this.getContext();
			
			// Items must be PlayerInfo; any other type throws ClassCastException, which the catch
			// below turns into a null view.
			final PlayerInfo item = (PlayerInfo) getItem(position);
			
			returnView = null;
			ViewHolder holder = null;
			// A new row is inflated and its views are looked up once. A recycled row reuses the
			// holder from its tag, so each row this adapter returns must carry one.
			if (convertView == null)
			{
				// Inflated with a null parent, so layout params declared on the row's root are not
				// applied.
				returnView = inflater.inflate(LayoutIds2.playerListItem, null);
				holder = new ViewHolder(this);
				holder.title = (TextView) returnView.findViewById(IdRes.title);
				holder.icon = (ImageView) returnView.findViewById(IdRes.icon);
				returnView.setTag(holder);
				
			}
			else
			{
				returnView = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			
			/* Copy the entity contents to the layout elements */
			holder.title.setText(item.getLabel(context));
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(item.getIcon(context));
		}
		catch (final Exception e2)
		{
			// on any failure no view is returned
			returnView = null;
		}
		
		// Any exception, such as an out-of-range position or a null holder view, makes getView
		// return null.
		return returnView;
	}
}
