/*
 * Dialog click handler that passes the activity and a fixed player package name to
 * EmailIntents.openLink, then cancels the dialog and finishes that activity.
 */
package com.valrezo.mediaWidget;

import android.content.DialogInterface;

import com.valrezo.iSyncr.EmailIntents;

class AnotherPlayerClickListener2 implements DialogInterface.OnClickListener
{
	final ActivitySelectMusicPlayer activity;
	
	AnotherPlayerClickListener2(ActivitySelectMusicPlayer activity)
	{
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		EmailIntents.openLink(activity, "com.valrezo.AnotherMusicPlayer");
		dialog.cancel();
		activity.finish();
	}
}
