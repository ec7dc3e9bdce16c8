/*
 * Quick-action listener that does the same thing for any chosen item. It asks the service to
 * refresh the host and resets each playlist entry from index 1 on to Add on the default drive in
 * the entry store. It then posts a playlist reload to the UI thread.
 */
package com.valrezo.iSyncr;

import android.app.Activity;

import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.iSyncr.WiFi.PlaylistSyncEntry;
import com.valrezo.iSyncr.WiFi.PlaylistSyncStatus;
import com.valrezo.tools.ui.ItemSelectListener;
import com.valrezo.tools.ui.QuickActionItem;

class SyncAllItemsCallback implements ItemSelectListener {
	final WiFiSyncFragment owner;
	final Activity activity;
	SyncAllItemsCallback(WiFiSyncFragment owner, Activity activity){
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onItemSelected(QuickActionItem item) {
		SyncFragment.service.refreshHost(SyncFragment.hostInfo);

		// update the items
		for (int i = 1; i < owner.playlistAdapter.getCount(); i++) {
			// Index 0 is the header row, so the loop skips it.
			PlaylistSyncEntry entry = (PlaylistSyncEntry) owner.playlistAdapter
					.getItem(i);

			entry.status = PlaylistSyncStatus.Add;
			entry.drive = PlaylistSyncDrive.Default;
			owner.entryStore.setEntry(i, entry);
		}
		// views may only be touched from the UI thread
		activity.runOnUiThread(new SyncAllItemsDoneRunnable(this));
	}

}
