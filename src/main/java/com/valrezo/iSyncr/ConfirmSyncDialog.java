/*
 * Builds the yes/no dialog shown when no live lists exist; yes copies the live list resources
 * through ConfirmSyncClickListener, and no only cancels.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class ConfirmSyncDialog extends DialogFragment {

	public ConfirmSyncDialog()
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
			// DialogFragment applies this fragment-level false to the dialog it shows, so back
			// press and outside taps cannot dismiss it despite the builder's setCancelable(true).
			setCancelable(false);
			d = new AlertDialog.Builder(activity)
			.setTitle(StringIds2.no_live_lists_title)
			.setMessage(StringIds2.no_live_lists_message)
			.setCancelable(true)
			.setPositiveButton(StringIds2.yes, new ConfirmSyncClickListener(this, activity))
			.setNegativeButton(StringIds2.no, new CancelSyncListener(this))
			.create();
		}
		return d;
	}
}
