/*
 * Cancel-button handler for NamePromptDialog; a click dismisses that fragment.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener
{
	final NamePromptDialog dialog;
	
	DismissClickListener2(NamePromptDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// this.dialog is the NamePromptDialog fragment, not the DialogInterface argument of the
		// same name.
		this.dialog.dismiss();
	}
}
