/*
 * Shows an alert that can't be cancelled and has a single button. That button finishes the hosting
 * ActivityMain through FinishClickListener, so the only way out is to leave the activity.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class ExitPromptDialog extends android.support.v4.app.DialogFragment
{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		setCancelable(false); // you can't cancel out of this dialog
		// The cast assumes the host is ActivityMain; any other host throws ClassCastException.
		ActivityMain a = (ActivityMain)getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setMessage(getString(StringIds.exit_message))
		.setTitle(getString(StringIds.exit_title))
		.setNeutralButton(StringIds.exit_button, new FinishClickListener(this, a));
		
		return builder.create();
	}
}
