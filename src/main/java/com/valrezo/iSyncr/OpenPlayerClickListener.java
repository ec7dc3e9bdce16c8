/*
 * Handles the positive button of PlayerChoiceDialogFragment. It passes a fixed package id to
 * EmailIntents.openLink and dismisses the fragment, without setting the shown flag that the cancel
 * path sets.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class OpenPlayerClickListener implements DialogInterface.OnClickListener
{
	final PlayerChoiceDialogFragment fragment;
	final ActivityMain activity;
	OpenPlayerClickListener(PlayerChoiceDialogFragment wrappedClass, ActivityMain activity)
    {
    	this.fragment = wrappedClass;
    	this.activity = activity;
    }
	
    @Override
	public void onClick(DialogInterface dialog, int which)
    {
    	EmailIntents.openLink(activity, "com.valrezo.AnotherMusicPlayer");
        fragment.dismiss();
    }
}
