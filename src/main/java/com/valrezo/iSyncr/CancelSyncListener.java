/*
 * Handles the no-live-lists dialog's negative button by cancelling it, so no storage scan or copy
 * takes place.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class CancelSyncListener implements DialogInterface.OnClickListener {

	final ConfirmSyncDialog owner;

	CancelSyncListener(ConfirmSyncDialog confirmSyncDialog) {
		super();
		owner = confirmSyncDialog;
	}

	public void onClick(DialogInterface arg0, int arg1)
	{
		arg0.cancel();
	}
}
