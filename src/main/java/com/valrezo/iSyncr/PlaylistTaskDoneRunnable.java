/*
 * UI-thread step that reloads the owner fragment's playlist after PlaylistItemMenuTask changes an
 * entry directly.
 */
package com.valrezo.iSyncr;

class PlaylistTaskDoneRunnable implements Runnable {
	final PlaylistItemMenuTask parent;
	PlaylistTaskDoneRunnable(PlaylistItemMenuTask parent){
		this.parent = parent;
	}

	public void run() {
		parent.owner.loadPlaylist();
	}

}
