package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

// if the user agreed, delete the playlist.
class DeletePlaylistClickListener implements DialogInterface.OnClickListener {
	final DeletePlaylistDialog owner;
	final Activity activity;

	DeletePlaylistClickListener(DeletePlaylistDialog deletePlaylistDialog, Activity activity) {
		owner = deletePlaylistDialog;
		this.activity = activity;
	}

	public void onClick(DialogInterface arg0, int arg1)
	{
		// Index is read at click time, so rules and selectedPosition must not change while the
		// dialog is open.
		SmartPlaylist temp = (SmartPlaylist)PlaylistListFragment.rules.get(PlaylistListFragment.selectedPosition);
		try {
			// A store failure leaves the row in the list, so list and store stay in step.
			LiveListsStore.savePlaylist(activity, temp, true);
		} catch (Exception e) {
			return;
		}
		// selectedPosition is an int, so this removes by index, not by object.
		PlaylistListFragment.rules.remove(PlaylistListFragment.selectedPosition);
		// Only ActivityMain gets a redraw.
		if (activity instanceof ActivityMain)
		{
			((ActivityMain)activity).refreshFragment();
		}
	}
}
