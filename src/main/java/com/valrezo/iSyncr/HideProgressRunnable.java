/*
 * Lets a background thread call the fragment's hideProgress on the UI thread through
 * runOnUiThread.
 */
package com.valrezo.iSyncr;

class HideProgressRunnable implements Runnable {

	final PlaylistSelectorFragment owner;

	HideProgressRunnable(PlaylistSelectorFragment playlistSelectorFragment) {
		super();
		owner = playlistSelectorFragment;
	}

	public void run()
	{
		owner.hideProgress();
	}
}
