/*
 * Shows an alert that can't be cancelled, with one OK button that starts the uninstall through
 * UninstallClickListener.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class UninstallPromptDialog extends android.support.v4.app.DialogFragment
{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		setCancelable(false); // you can't cancel out of this dialog
		ActivityMain a = (ActivityMain)getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		// The fragment-level setCancelable above and the builder's setCancelable here both block
		// back-button and outside-touch dismissal.
		builder.setMessage(StringIds.uninstall_message)
		.setTitle(StringIds.uninstall_title)
		.setCancelable(false)
		.setNeutralButton(android.R.string.ok, new UninstallClickListener(this));
		
		return builder.create();
	}
}
