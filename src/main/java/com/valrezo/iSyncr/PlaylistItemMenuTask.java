/*
 * Shows the action menu for one row of the playlist list. showMenu wraps the tapped view and its
 * position in PlaylistMenuArgs and passes them to deliver; computeResult handles those args. For
 * the header row it opens the owner's context menu. For an entry row, if the prefs are valid and
 * ready, it builds a QuickAction whose choices go to PlaylistMenuChoiceCallback. Otherwise it
 * toggles the entry's sync state at once. Each entry change is written to the owner's entry store
 * and followed by a playlist reload posted to the UI thread.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.iSyncr.WiFi.PlaylistSyncEntry;
import com.valrezo.iSyncr.WiFi.PlaylistSyncStatus;
import com.valrezo.tools.ScanResult;
import com.valrezo.tools.TaskResultHandler;
import com.valrezo.tools.ui.QuickAction;

public class PlaylistItemMenuTask extends TaskResultHandler {

	final WiFiSyncFragment owner;
	public PlaylistItemMenuTask(WiFiSyncFragment owner, Activity activity) {
		super("pbnui", activity, false, true, 0);
		this.owner = owner;
	}

	/**
	 * Only the tapped row view and its position are carried. The entry is looked up later from the
	 * entry store by that position.
	 */
	public void showMenu(View v, int position) {
		PlaylistMenuArgs args = new PlaylistMenuArgs(this);
		args.anchor = v;
		args.position = position;
		deliver(args);
	}

	@Override
	protected void onResultPair(Object resultA, Object resultB) {
	}

	/**
	 * Acts only on PlaylistMenuArgs input and returns null on every path. Any exception is logged
	 * and swallowed.
	 */
	protected Object computeResult(Object input) {
		// customize stuff
		if (input != null) {
			if (input instanceof PlaylistMenuArgs) {
				PlaylistMenuArgs args = (PlaylistMenuArgs) input;
				try {
					Activity activity = owner.getActivity();
					if (activity == null)
						return null;

					// Position 0 is the header row, so it gets the owner's context menu instead of
					// a per-playlist menu.
					if (args.position == 0) {
						owner.showContextMenu(args.anchor);
					} else {

						ScanResult sr = owner.getPrefs();
						// With valid and ready prefs a quick-action menu is built. Otherwise a tap
						// flips the entry directly between Add and Scheduled to the default drive.
						boolean showDialog = sr.valid && sr.ready;

						if (showDialog) {
							PlaylistSyncEntry item = owner.entryStore
									.getEntry(args.position);
							PlaylistSyncStatus status = item.status;

							// These negative placeholders stay distinct from each other and from
							// the real ids, which count up from 0. That way the callback can only
							// match buttons that were actually added.
							int addButtonId = -1;
							int internalId = -2;
							int sdCardId = -3;
							int removeButtonId = -4;

							int buttonCount = 0;
							owner.quickAction = new QuickAction(activity, 300);

							if (status == PlaylistSyncStatus.Add) {
								if (showDialog) {
									addButtonId = buttonCount++;
									internalId = buttonCount++;
									sdCardId = buttonCount++;

									owner.quickAction.addItem(addButtonId,
											owner.getString(StringIds.syncToDefault));
									owner.quickAction.addItem(internalId,
											owner.getString(StringIds.syncToInternal));
									owner.quickAction.addItem(sdCardId,
											owner.getString(StringIds.syncToSdCard));
								}
								else {
									addButtonId = buttonCount++;

									owner.quickAction.addItem(addButtonId,
											owner.getString(StringIds.syncPlaylist));
								}
							} else {
								// An entry that is not Add gets remove first, then the drives it
								// is not on. For example, an SDCard entry gets remove 0, default
								// 1, internal 2 and browse 3, while an Add entry gets default 0,
								// internal 1, SD card 2 and browse 3.
								removeButtonId = buttonCount++;
								owner.quickAction.addItem(removeButtonId,
										owner.getString(StringIds.removePlaylist));
								
								if (showDialog){
									switch(item.drive){
									case SDCard:
										addButtonId = buttonCount++;
										internalId = buttonCount++;

										owner.quickAction.addItem(addButtonId, owner.getString(StringIds.syncToDefault));
										owner.quickAction.addItem(internalId, owner.getString(StringIds.syncToInternal));
										break;
									case Internal:
										addButtonId = buttonCount++;
										sdCardId = buttonCount++;

										owner.quickAction.addItem(addButtonId, owner.getString(StringIds.syncToDefault));
										owner.quickAction.addItem(sdCardId, owner.getString(StringIds.syncToSdCard));
										break;
									case Default:
										internalId = buttonCount++;
										sdCardId = buttonCount++;

										owner.quickAction.addItem(internalId, owner.getString(StringIds.syncToInternal));
										owner.quickAction.addItem(sdCardId, owner.getString(StringIds.syncToSdCard));
										break;
									}

								}
							}

							// Browse is always the last button, after whatever the branches above
							// added.
							int browseButtonId = buttonCount++;
							owner.quickAction.addItem(browseButtonId,
									owner.getString(StringIds.browseTracks));

							// The callback keeps the ids, the entry and the args, and applies the
							// choice only when the user picks a button.
							owner.quickAction
									.setOnItemSelectListener(new PlaylistMenuChoiceCallback(
											this, 
											addButtonId,
											item,
											internalId, 
											sdCardId, 
											browseButtonId,
											removeButtonId,
											args));
							owner.quickAction.show(args.anchor);
						} else {
							PlaylistSyncEntry item = owner.entryStore
									.getEntry(args.position);
							PlaylistSyncStatus status = item.status;
							if (status == PlaylistSyncStatus.Add) {
			                      // An Add entry is scheduled to the default drive, and a toast
			                      // names the playlist.
			                      SyncFragment.service.syncPlaylistToDrive(
			                    		  SyncFragment.hostInfo, item.playlist,
			                    		  PlaylistSyncDrive.Default);
			  	                item.status = PlaylistSyncStatus.Scheduled;
			  		            item.drive = PlaylistSyncDrive.Default;
								Toast.makeText(
										activity,
										String.format(
												owner.getString(StringIds.scheduledToDefault), 
												item.playlist.name),
										Toast.LENGTH_SHORT).show();

							} else {
								// Any other status sends the playlist to the service and returns
								// the entry to Add on the default drive.
								SyncFragment.service.sendPlaylist(SyncFragment.hostInfo,
										item.playlist);
			  	                item.status = PlaylistSyncStatus.Add;
			  		            item.drive = PlaylistSyncDrive.Default;
							}

							// The changed entry is written back at the tapped position before the
							// reload is posted.
							owner.entryStore.setEntry(args.position, item);
							
							// views may only be touched from the UI thread
							activity.runOnUiThread(new PlaylistTaskDoneRunnable(this));
						}
					}
				} catch (Exception e) {
					Log.e("PlaylistItemMenuTask", "Playlist row action failed", e);
				}
			}
		}
		return null;
	}

	protected void onResult(Object result) {
	}
}
