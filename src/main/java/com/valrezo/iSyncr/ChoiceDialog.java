/*
 * Builds the support-choice alert: a title and message from string resources, a "USB" button
 * handled by UsbClickListener, a "WiFi" button handled by WifiClickListener, and a cancel
 * listener, each given this fragment.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class ChoiceDialog extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Stays null when the fragment is not attached to an activity, so no alert is built then.
		Dialog dialog = null;
		
		FragmentActivity activity = getActivity();
		
		if(activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
			builder.setTitle(Strings.supportChoiceTitle).setMessage(Strings.supportChoiceMessage);
			builder.setPositiveButton("USB", new UsbClickListener(this, activity));
			builder.setNegativeButton("WiFi", new WifiClickListener(this, activity));
		
			builder.setOnCancelListener(new CancelListener(this));
			dialog = builder.create();
		}
		
		return dialog;
	}
	
	
}
