/*
 * Quick-action listener that asks the sync service to sync the whole host to one drive: default,
 * internal or SD card. The drive is picked by comparing the chosen item's id with three stored
 * button ids. After the service call it marks each playlist row from index 1 on as Scheduled for
 * that drive in the owner's entry store. It then posts a playlist reload to the UI thread.
 */
package com.valrezo.iSyncr;

import android.app.Activity;

import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.iSyncr.WiFi.PlaylistSyncEntry;
import com.valrezo.iSyncr.WiFi.PlaylistSyncStatus;
import com.valrezo.tools.ui.ItemSelectListener;
import com.valrezo.tools.ui.QuickActionItem;

class DriveChoiceCallback implements ItemSelectListener {

	final WiFiSyncFragment owner;
	final int addButtonId;
	final int internalButtonId;
	final int sdCardButtonId;
	final Activity activity;
	DriveChoiceCallback(WiFiSyncFragment owner,
			int addButtonId, int internalButtonId, int sdCardButtonId, Activity activity) {
		this.owner = owner;
		this.addButtonId = addButtonId;
		this.internalButtonId = internalButtonId;
		this.sdCardButtonId = sdCardButtonId;
		this.activity = activity;
	}

	@Override
	public void onItemSelected(QuickActionItem item) {
		if (item.getId() == addButtonId) {
			// Row 0 of the playlist adapter is the header row, so each loop below starts at 1.
			// Each entry is changed in place and written back to the entry store at the same
			// index.
			SyncFragment.service.syncDrive(SyncFragment.hostInfo,
					PlaylistSyncDrive.Default);
			// update the items
			for (int i = 1; i < owner.playlistAdapter.getCount(); i++) {
				PlaylistSyncEntry entry = (PlaylistSyncEntry) owner.playlistAdapter
						.getItem(i);

				entry.status = PlaylistSyncStatus.Scheduled;
				entry.drive = PlaylistSyncDrive.Default;
				owner.entryStore.setEntry(i, entry);
			}
		} else if (item.getId() == internalButtonId) {
			SyncFragment.service.syncDrive(SyncFragment.hostInfo,
					PlaylistSyncDrive.Internal);
			// update the items
			for (int i = 1; i < owner.playlistAdapter.getCount(); i++) {
				PlaylistSyncEntry entry = (PlaylistSyncEntry) owner.playlistAdapter
						.getItem(i);

				entry.status = PlaylistSyncStatus.Scheduled;
				entry.drive = PlaylistSyncDrive.Internal;
				owner.entryStore.setEntry(i, entry);
			}
		} else if (item.getId() == sdCardButtonId) {
			SyncFragment.service.syncDrive(SyncFragment.hostInfo,
					PlaylistSyncDrive.SDCard);
			// update the items
			for (int i = 1; i < owner.playlistAdapter.getCount(); i++) {
				PlaylistSyncEntry entry = (PlaylistSyncEntry) owner.playlistAdapter
						.getItem(i);

				entry.status = PlaylistSyncStatus.Scheduled;
				entry.drive = PlaylistSyncDrive.SDCard;
				owner.entryStore.setEntry(i, entry);
			}
		}
		// This runs for every selection, even one whose id matches none of the three buttons. The
		// reload is posted because views may only be touched from the UI thread.
		activity.runOnUiThread(new DriveChoiceDoneRunnable(this));
	}

}
