/*
 * Applies the button chosen in a playlist row's quick-action menu to the entry that menu was built
 * for. The entry can be scheduled to the default, internal or SD card drive, sent back to Add, or
 * its tracks opened in the track browser. The button ids come from PlaylistItemMenuTask, where
 * buttons that were not shown hold distinct negative values. The entry is then written back to the
 * owner's entry store at the row's position, and a playlist reload is posted to the UI thread.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.iSyncr.WiFi.PlaylistSyncEntry;
import com.valrezo.iSyncr.WiFi.PlaylistSyncStatus;
import com.valrezo.tools.ui.ItemSelectListener;
import com.valrezo.tools.ui.QuickActionItem;

class PlaylistMenuChoiceCallback implements ItemSelectListener {

	final PlaylistItemMenuTask owner;
	final int addButtonId;
	final PlaylistSyncEntry item;
	final int internalId;
	final int sdCardId;
	final int browseButtonId;
	final int removeButtonId;
	final PlaylistMenuArgs args;
	PlaylistMenuChoiceCallback(PlaylistItemMenuTask owner,
			int addButtonId, PlaylistSyncEntry item, 
			int internalId, int sdCardId,
			int browseButtonId, int removeButtonId,
			PlaylistMenuArgs args) {
		this.owner = owner;
		this.addButtonId = addButtonId;
		this.item = item;
		this.internalId = internalId;
		this.sdCardId = sdCardId;
		this.browseButtonId = browseButtonId;
		this.removeButtonId = removeButtonId;
		this.args = args;
	}

	@Override
	public void onItemSelected(QuickActionItem item) {
		// If the fragment is detached or its activity is finishing, nothing happens, not even the
		// service call.
		Activity activity = owner.owner.getActivity();
		if (activity == null || activity.isFinishing())
			return;
		// Each scheduling branch sets status Scheduled and the chosen drive. It then fills the
		// matching format string with the playlist name and shows it as a toast.
		if (item.getId() == addButtonId) {
			SyncFragment.service.syncPlaylistToDrive(
               		  SyncFragment.hostInfo, this.item.playlist,
               		  PlaylistSyncDrive.Default);
			this.item.status = PlaylistSyncStatus.Scheduled;
			this.item.drive = PlaylistSyncDrive.Default;
			Toast.makeText(
					activity,
					String.format(
							owner.owner.getString(StringIds.scheduledToDefault), 
							this.item.playlist.name),
					Toast.LENGTH_SHORT).show();

		} else if (item.getId() == internalId) {
			SyncFragment.service.syncPlaylistToDrive(
	               		  SyncFragment.hostInfo, this.item.playlist,
	               		  PlaylistSyncDrive.Internal);
			this.item.status = PlaylistSyncStatus.Scheduled;
			this.item.drive = PlaylistSyncDrive.Internal;
			Toast.makeText(
					activity,
					String.format(
							owner.owner.getString(StringIds.scheduledToInternal), 
							this.item.playlist.name),
					Toast.LENGTH_SHORT).show();
		} else if (item.getId() == sdCardId) {
			SyncFragment.service.syncPlaylistToDrive(
	               		  SyncFragment.hostInfo, this.item.playlist,
	               		  PlaylistSyncDrive.SDCard);
			this.item.status = PlaylistSyncStatus.Scheduled;
			this.item.drive = PlaylistSyncDrive.SDCard;
			Toast.makeText(
					activity,
					String.format(
							owner.owner.getString(StringIds.scheduledToSdCard), 
							this.item.playlist.name),
					Toast.LENGTH_SHORT).show();
		} else if (item.getId() == browseButtonId) {
			// open the track browser for this playlist
			Intent i = new Intent();
			// The service object is the Context for this explicit intent. The playlist and the
			// host info go along as extras.
			i.setComponent(new ComponentName(SyncFragment.service,
					ActivityTrackSyncBrowser.class));
			i.putExtra("Playlist", this.item.playlist);
			i.putExtra("HostInfo", (Parcelable) SyncFragment.hostInfo);
			owner.owner.startActivity(i);
			
		} else if (item.getId() == removeButtonId){
			// Remove resets the entry to Add on the default drive, the same state an unsynced
			// entry has.
			SyncFragment.service.sendPlaylist(SyncFragment.hostInfo,
					this.item.playlist);
  	                    this.item.status = PlaylistSyncStatus.Add;
  		            this.item.drive = PlaylistSyncDrive.Default;
		}
		

		// This runs for every button, browse included, so the entry is written back even when it
		// has not changed.
		owner.owner.entryStore.setEntry(args.position, this.item);
		
		// views may only be touched from the UI thread
		activity.runOnUiThread(new PlaylistMenuDoneRunnable(this));
	}

}
