/*
 * Runnable that reloads the owner fragment's playlist each time it runs.
 */
package com.valrezo.iSyncr;

class RefreshPlaylistsRunnable implements Runnable {
	final WiFiSyncFragment owner;
	RefreshPlaylistsRunnable(WiFiSyncFragment owner){
		this.owner = owner;
	}

	public void run() {
		owner.loadPlaylist();
	}

}
