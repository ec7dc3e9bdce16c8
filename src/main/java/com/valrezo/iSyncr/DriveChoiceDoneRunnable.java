/*
 * UI-thread step posted by DriveChoiceCallback that reloads the owner fragment's playlist once a
 * drive has been chosen.
 */
package com.valrezo.iSyncr;

class DriveChoiceDoneRunnable implements Runnable {
	final DriveChoiceCallback parent;
	DriveChoiceDoneRunnable(DriveChoiceCallback parent){
		this.parent = parent;
	}

	public void run() {
		parent.owner.loadPlaylist();
	}

}
