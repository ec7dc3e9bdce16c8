/*
 * Builds a dialog asking for an account name, prefilled with the first account found. Google
 * account names are tried first and the other valid names only if there are none. The confirm
 * button hands the inflated view to SaveClickListener, which reads the text at click time, and the
 * cancel button dismisses through DismissClickListener2.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valrezo.tools.AccountUtils;

public class NamePromptDialog extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		FragmentActivity activity = getActivity();
		
		String[] accounts = AccountUtils.getGoogleAccountNames(activity);
		
		if(accounts.length == 0)
		{
			accounts = AccountUtils.getValidAccountNames(activity);
		}
		
		View gAccountName = LayoutInflater.from(activity).inflate(Layouts.accountNameDialog, null);
		// The host must be a BaseFragmentActivity or this cast throws; the save listener calls
		// startBackgroundTask on it.
		BaseFragmentActivity bfa = (BaseFragmentActivity)activity;
		
		EditText nameText = (EditText)gAccountName.findViewById(ViewIds.accountName);
		
		// With no accounts, or no name field in the layout, the field is left empty.
		if(nameText != null && accounts.length > 0)
		{
			nameText.setText(accounts[0]);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(gAccountName)
		.setTitle(Strings.accountNameTitle)
	       .setPositiveButton(Strings.accountNameConfirm, new SaveClickListener(this, gAccountName, bfa))
	       .setNegativeButton(android.R.string.cancel, new DismissClickListener2(this));
		
		return builder.create();
	}
}
