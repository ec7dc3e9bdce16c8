/*
 * Dialog button handler that cancels the dialog and finishes the owning ActivitySelectMusicPlayer,
 * with no other action.
 */
package com.valrezo.mediaWidget;

import android.content.DialogInterface;

class CancelClickListener3 implements DialogInterface.OnClickListener
{
	final ActivitySelectMusicPlayer activity;
	
	CancelClickListener3(ActivitySelectMusicPlayer activity)
	{
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		activity.finish();
	}
}
