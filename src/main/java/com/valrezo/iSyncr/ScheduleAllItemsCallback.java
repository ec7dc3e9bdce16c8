/*
 * Quick-action listener that does the same thing whatever item is chosen. It asks the service to
 * sync the host to the default drive and marks each playlist entry from index 1 on as Scheduled to
 * that drive in the entry store. It then posts a playlist reload to the UI thread.
 */
package com.valrezo.iSyncr;

import android.app.Activity;

import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.iSyncr.WiFi.PlaylistSyncEntry;
import com.valrezo.iSyncr.WiFi.PlaylistSyncStatus;
import com.valrezo.tools.ui.ItemSelectListener;
import com.valrezo.tools.ui.QuickActionItem;

class ScheduleAllItemsCallback implements ItemSelectListener {
	final WiFiSyncFragment owner;
	final Activity activity;
	ScheduleAllItemsCallback(WiFiSyncFragment owner, Activity activity){
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onItemSelected(QuickActionItem item) {
		SyncFragment.service.syncDrive(SyncFragment.hostInfo,
				PlaylistSyncDrive.Default);
		// update the items
		for (int i = 1; i < owner.playlistAdapter.getCount(); i++) {
			// Index 0 is the header row, so the loop skips it.
			PlaylistSyncEntry entry = (PlaylistSyncEntry) owner.playlistAdapter
					.getItem(i);

			entry.status = PlaylistSyncStatus.Scheduled;
			entry.drive = PlaylistSyncDrive.Default;
			owner.entryStore.setEntry(i, entry);
		}
		activity.runOnUiThread(new ScheduleAllItemsDoneRunnable(this));
	}

}
