/*
 * Builds the yes/no dialog that confirms deleting the live list at
 * PlaylistListFragment.selectedPosition; yes runs DeletePlaylistClickListener, and no only
 * cancels.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class DeletePlaylistDialog extends DialogFragment {

	public DeletePlaylistDialog()
	{
		super();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// setup the dialog
		AlertDialog d = null;
		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			// DialogFragment applies this false to the shown dialog, so only the two buttons close
			// it; a detached fragment yields a null dialog.
			setCancelable(false);
			d = new AlertDialog.Builder(activity)
			.setTitle(StringIds2.delete_title)
			.setMessage(StringIds2.delete_message)
			.setCancelable(true)
			.setPositiveButton(StringIds2.yes, new DeletePlaylistClickListener(this, activity))
			.setNegativeButton(StringIds2.no, new CancelDialogListener(this))
			.create();
		}
		return d;
	}
}
