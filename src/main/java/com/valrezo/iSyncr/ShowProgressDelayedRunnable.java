/*
 * Polls ExportPlaylistService.isExporting on its own thread, first after 500 ms and then every 10
 * ms, and posts HideProgressRunnable to the UI thread once the flag is false.
 */
package com.valrezo.iSyncr;

import android.app.Activity;

class ShowProgressDelayedRunnable implements Runnable {
	final PlaylistSelectorFragment owner;

	ShowProgressDelayedRunnable(PlaylistSelectorFragment playlistSelectorFragment) {
		super();
		owner = playlistSelectorFragment;
	}

	// waits until the export is done, then hides the progress dialog
	public void run()
	{
		// An interrupt or any other exception ends the polling without hiding the dialog.
		try {
			Thread.sleep(500);
			while (true)
			{
				Thread.sleep(10);
				if (!ExportPlaylistService.isExporting)
				{
					Activity a = owner.getActivity();
					a.runOnUiThread(new HideProgressRunnable(owner));
					return;
				}
			}
		} catch (Exception e) {
		}
	}
}
