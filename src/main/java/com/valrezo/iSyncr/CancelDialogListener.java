/*
 * Handles the delete dialog's negative button by cancelling the dialog, so the playlist list and
 * selection stay unchanged.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final DeletePlaylistDialog owner;

	CancelDialogListener(DeletePlaylistDialog deletePlaylistDialog) {
		owner = deletePlaylistDialog;
	}

	public void onClick(DialogInterface arg0, int arg1)
	{
		arg0.cancel();
	}
}
