/*
 * Handles the negative button of PlayerChoiceDialogFragment. It records through
 * AppUtils.setRocketPlayerShown that the prompt was shown, then cancels the dialog.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
	final PlayerChoiceDialogFragment fragment;
	final ActivityMain activity;
	
	CancelClickListener(PlayerChoiceDialogFragment wrappedClass, ActivityMain activity)
    {
    	this.fragment = wrappedClass;
    	this.activity = activity;
    }
	
    @Override
	public void onClick(DialogInterface dialog, int which)
    {
    	AppUtils.setRocketPlayerShown(activity, true);
        dialog.cancel();
    }
}
