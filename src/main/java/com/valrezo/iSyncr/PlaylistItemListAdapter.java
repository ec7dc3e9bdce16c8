/*
 * List adapter for the playlist rows. Position 0 is a header, and each later position is a
 * PlaylistSyncEntry shown with its playlist name and a status icon. Row views are reused through
 * an AdapterViewHolder kept in the view's tag. The header text depends on whether any entry still
 * has status Add, so every header bind scans all the rows. updateStatusIcon picks a bitmap from
 * the owner fragment's static icons by status and drive. While a sync is in progress it shows a
 * progress bar instead.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.iSyncr.WiFi.PlaylistSyncEntry;
import com.valrezo.iSyncr.WiFi.PlaylistSyncStatus;

import java.util.List;

class PlaylistItemListAdapter extends ArrayAdapter {
	final WiFiSyncFragment owner;

	private LayoutInflater inflater = null; 

	PlaylistItemListAdapter(WiFiSyncFragment owner, Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.owner = owner;

		inflater = LayoutInflater.from(context);
	}
	/**
	 * If anything throws during binding, this returns null rather than a row.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;

		try {

			PlaylistSyncEntry entry = (PlaylistSyncEntry)getItem(position);
			AdapterViewHolder holder;

			if (convertView == null) {
				vi = inflater.inflate(LayoutIds.playlistListItem, null);

				holder = new AdapterViewHolder(this);
				holder.label = (TextView)vi.findViewById(IdRes.itemText);
				holder.label.setTextColor(0xFFFFFFFF);

				holder.icon = (ImageView)vi.findViewById(IdRes.statusIcon);
				holder.stub = (ViewStub)vi.findViewById(IdRes.progressStub);
			    vi.setTag(holder);
			}
			else {
				holder = (AdapterViewHolder)convertView.getTag();
			}

			// Binding needs the activity to build styled text. If the fragment is detached, the
			// new or recycled view comes back unbound.
			FragmentActivity activity = owner.getActivity();
			if (activity != null){
				// For the header row, hide the icon and any progress bar left over from when this
				// recycled view showed an entry.
				if (position == 0)
				{
					holder.icon.setVisibility(View.GONE);
					if (holder.progress != null)
						holder.progress.setVisibility(View.GONE);

					// The header uses headerNothingToAdd unless some entry from index 1 on has
					// status Add. For example, with entries Scheduled, Add, FinishedWithNoErrors
					// the scan stops at the second one and picks headerSomethingToAdd.
					boolean noneToAdd = true;
					for (int i = 1; i < getCount(); i++){
						PlaylistSyncEntry entry2 = (PlaylistSyncEntry)getItem(i);

						if (entry2.status == PlaylistSyncStatus.Add)
						{
							noneToAdd = false;
							break;
						}
				  	}
					Spannable newPlaylist;
					if (noneToAdd)
					    newPlaylist = CustomTextView.createStyledText(activity, owner.getString(StringIds.headerNothingToAdd));
					else
					    newPlaylist = CustomTextView.createStyledText(activity, owner.getString(StringIds.headerSomethingToAdd));

					holder.label.setText(newPlaylist);
				}
				else
				{
					Spannable newPlayListTag = CustomTextView.createStyledText(activity, entry.playlist.name);

					holder.label.setText(newPlayListTag);

					updateStatusIcon(entry.status, entry.drive, vi);
				}
			}
		}
		catch (Exception ex) {
			vi = null;
		}

		return vi;
	}
	
	/**
	 * Resets the row to a visible icon with no progress bar, then sets it by status. For the
	 * Finished and Scheduled states the drive decides the bitmap: Blend for SDCard, Alt for
	 * Internal, the plain one otherwise. A status matching no branch keeps the last bitmap.
	 */
	private void updateStatusIcon(PlaylistSyncStatus status, PlaylistSyncDrive drive, View vi){
		AdapterViewHolder holder = (AdapterViewHolder)vi.getTag();
		holder.icon.setVisibility(View.VISIBLE);
		if (holder.progress != null)
			holder.progress.setVisibility(View.GONE);
		if (status == PlaylistSyncStatus.InProgress) {
			holder.icon.setVisibility(View.GONE);
			// The progress bar is inflated from its stub only the first time this row view shows
			// InProgress. After that it is reused from the holder.
			if ((holder.progress == null) &&(holder.stub != null)) // find the progress view
				holder.progress = (ProgressBar)holder.stub.inflate();
			if (holder.progress != null)
				holder.progress.setVisibility(View.VISIBLE);
		}
		else if (status == PlaylistSyncStatus.FinishedWithNoErrors){
			switch(drive){
			case SDCard:
				holder.icon.setImageBitmap(WiFiSyncFragment.syncOnIconBlend);
				break;
			case Internal:
				holder.icon.setImageBitmap(WiFiSyncFragment.syncOnIconAlt);
				break;
			default:
				holder.icon.setImageBitmap(WiFiSyncFragment.syncOnIcon);
				break;
			}
		}
		else if (status == PlaylistSyncStatus.FinishedWithErrors)
		{
			switch(drive){
			case SDCard:
				holder.icon.setImageBitmap(WiFiSyncFragment.syncOffIconBlend);
				break;
			case Internal:
				holder.icon.setImageBitmap(WiFiSyncFragment.syncOffIconAlt);
				break;
			default:
				holder.icon.setImageBitmap(WiFiSyncFragment.syncOffIcon);
				break;
			}
		}
		else if (status == PlaylistSyncStatus.Add)
		{
				// Add uses one icon whatever the drive.
				holder.icon.setImageBitmap(WiFiSyncFragment.statusIcon);
		}
		else if (status == PlaylistSyncStatus.Scheduled)
		{
			// or scheduled to sync
			switch(drive){
			case SDCard:
				holder.icon.setImageBitmap(WiFiSyncFragment.syncErrorIconBlend);
				break;
			case Internal:
				holder.icon.setImageBitmap(WiFiSyncFragment.syncErrorIconAlt);
				break;
			default:
				holder.icon.setImageBitmap(WiFiSyncFragment.syncErrorIcon);
				break;
			}
		}
	}
}
