/*
 * Button handler for ExitPromptDialog that finishes the whole activity instead of only dismissing
 * the dialog.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener
{
	final ExitPromptDialog fragment;
	final ActivityMain activity;
	
	FinishClickListener(ExitPromptDialog wrappedClass, ActivityMain activity)
    {
    	this.fragment = wrappedClass;
    	this.activity = activity;
    }
	
    @Override
	public void onClick(DialogInterface dialog, int which)
    {
    	activity.finish();
    }
}
