/*
 * Confirm-button handler for NamePromptDialog: reads the name field from the dialog's view at
 * click time, starts the host activity's background task with it and dismisses the fragment.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class SaveClickListener implements DialogInterface.OnClickListener
{
	final NamePromptDialog dialog;
	final View gAccountName;
	final BaseFragmentActivity bfa;
	SaveClickListener(NamePromptDialog dialog, View gAccountName, BaseFragmentActivity bfa)
	{
		this.dialog = dialog;
		this.gAccountName = gAccountName;
		this.bfa = bfa;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		EditText nameText = (EditText)gAccountName.findViewById(ViewIds.accountName);
		// An empty field is passed on as an empty string.
		String name = nameText.getText().toString();
		bfa.startBackgroundTask(name);
		this.dialog.dismiss();
	}
}
