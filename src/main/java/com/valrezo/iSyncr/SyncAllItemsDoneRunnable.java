/*
 * UI-thread step that reloads the owner fragment's playlist after SyncAllItemsCallback resets the
 * entries.
 */
package com.valrezo.iSyncr;

class SyncAllItemsDoneRunnable implements Runnable {
	final SyncAllItemsCallback parent;
	SyncAllItemsDoneRunnable(SyncAllItemsCallback parent){
		this.parent = parent;
	}

	public void run() {
		parent.owner.loadPlaylist();
	}

}
