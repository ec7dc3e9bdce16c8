/*
 * UI-thread step that reloads the owner fragment's playlist after ScheduleAllItemsCallback updates
 * the entries.
 */
package com.valrezo.iSyncr;

class ScheduleAllItemsDoneRunnable implements Runnable {
	final ScheduleAllItemsCallback parent;
	ScheduleAllItemsDoneRunnable(ScheduleAllItemsCallback parent){
		this.parent = parent;
	}

	public void run() {
		parent.owner.loadPlaylist();
	}

}
