/*
 * Runnable that reloads the owner fragment's playlist; its body is the same as
 * RefreshPlaylistsRunnable's.
 */
package com.valrezo.iSyncr;

class ReloadPlaylistsRunnable implements Runnable {
	final WiFiSyncFragment owner;
	ReloadPlaylistsRunnable(WiFiSyncFragment owner){
		this.owner = owner;
	}

	public void run() {
		owner.loadPlaylist();
	}

}
