/*
 * List adapter for the host list. It draws each HostInfo item as one white text row showing its
 * library name, and a null item shows the owner's footer string instead. Row views are reused
 * through a HostInfoViewHolder kept in each view's tag.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrezo.iSyncr.WiFi.HostInfo;

import java.util.List;

class HostInfoListAdapter extends ArrayAdapter {
	final WiFiSyncFragment owner;
    private LayoutInflater inflater = null; 

	HostInfoListAdapter(WiFiSyncFragment owner, Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.owner = owner;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * If anything throws while binding, this returns null instead of a row view.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		try {
			HostInfo info = (HostInfo)getItem(position);
			HostInfoViewHolder holder;

			if (convertView == null) {
				vi = inflater.inflate(LayoutIds.hostListItem, null);

				holder = new HostInfoViewHolder(this);
				holder.label = (TextView)vi.findViewById(IdRes.itemText);
				holder.label.setTextColor(0xFFFFFFFF);

			    vi.setTag(holder);
			}
			else {
				// A recycled view still carries the holder set when it was inflated, so
				// findViewById runs only once per row view.
				holder = (HostInfoViewHolder)convertView.getTag();
			}
			        
			String newLib;
			if (info != null)
				newLib = info.getHostLibraryName();
			else
				newLib = owner.getString(StringIds.hostListFooter);
	
			holder.label.setText(newLib);
		}
		catch (Exception ex) {
			vi = null;
		}
		
		return vi;
	}
}
