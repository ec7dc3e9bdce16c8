/*
 * Shows a dialog fragment for HelpFragment under the tag "dialog", first removing any fragment
 * already under that tag so only one is shown; meant to run on the UI thread.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

class ShowDialogTask implements Runnable
{
	final Activity activity;
	final DialogFragment dialog;
	final HelpFragment fragment;
	ShowDialogTask(HelpFragment  fragment, Activity activity, DialogFragment dialog)
	{
		this.fragment = fragment;
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void run()
	{
		// Both casts need a SherlockFragmentActivity, which HelpFragment checks before posting
		// this task.
		FragmentTransaction ft = ((SherlockFragmentActivity) activity).getSupportFragmentManager().beginTransaction();
		Fragment prev = ((SherlockFragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}
		// With the transaction on the back stack, pressing back undoes it and removes the dialog.
		ft.addToBackStack((String) null);

		// Create and show the dialog.
		dialog.show(ft, "dialog");
	}
}
