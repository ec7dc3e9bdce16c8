/*
 * Receives the cancel event of the support-choice alert built by ChoiceDialog and keeps a
 * reference to that fragment.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener
{
	final ChoiceDialog dialog;
	
	CancelListener(ChoiceDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		
	}
}
