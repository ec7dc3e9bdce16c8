/*
 * Runs on the UI thread for OwnerActivityClickListener and shows a new NameInputDialogFragment
 * through the owner fragment.
 */
package com.valrezo.iSyncr;

class RunOnUiThreadClickAction implements Runnable {

	final OwnerActivityClickListener parent;
	RunOnUiThreadClickAction(OwnerActivityClickListener parent){
		this.parent = parent;
	}

	public void run() {
		parent.owner.showDialogFragment(new NameInputDialogFragment());
	}

}
