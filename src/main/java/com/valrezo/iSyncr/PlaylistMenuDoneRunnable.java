/*
 * UI-thread step that reloads the playlist through the menu task's owner fragment after a menu
 * choice.
 */
package com.valrezo.iSyncr;

class PlaylistMenuDoneRunnable implements Runnable {
	final PlaylistMenuChoiceCallback parent;
	PlaylistMenuDoneRunnable(PlaylistMenuChoiceCallback parent){
		this.parent = parent;
	}

	public void run() {
		parent.owner.owner.loadPlaylist();
	}

}
