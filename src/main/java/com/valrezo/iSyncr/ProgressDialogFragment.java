/*
 * Shows a spinner with the loading message that can't be cancelled. MainScreenController uses it
 * as migrationDialog while MigrationService isn't idle.
 */
package com.valrezo.iSyncr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends android.support.v4.app.DialogFragment
{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		setCancelable(false); // you can't cancel out of this dialog
		ProgressDialog loadingBar = new ProgressDialog(getActivity());
		loadingBar.setMessage(getString(StringIds.loading_message));
		loadingBar.setIndeterminate(true);

		return loadingBar;
	}
}
