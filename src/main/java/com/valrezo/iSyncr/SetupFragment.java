package com.valrezo.iSyncr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

/**
 * Shown while no registration key is validated: the entered key is stored as "sk", which
 * AppUtils.validateKey reads at start, and checked at once. Once it validates, the main page
 * follows.
 */
public class SetupFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	private EditText keyEdit;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		keyEdit = new EditText(getActivity());
		return new AlertDialog.Builder(getActivity())
				.setTitle(StringIds.setupTitle)
				.setMessage(StringIds.setupMessage)
				.setView(keyEdit)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Activity activity = getActivity();
		String key = keyEdit.getText().toString();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putString("sk", key);
		editor.commit();
		AppUtils.validateKey(activity, key);
		if (!AppUtils.validated && activity instanceof ActivityMain)
			((ActivityMain)activity).showMainPage();
	}
}
