package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valrezo.tools.ScanResult;

/**
 * The drive choice from Honeycomb on, where ActivitySelectDrive closes itself. It offers the
 * scanned drives under the same option numbers as that screen (1 = the ready drive, 2 = the valid
 * one), saves the choice as the install selection and restarts the main screen with it.
 */
public class LibraryFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	private int[] options;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ScanResult sr = StorageConfig.scanStorage(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(StringIds.driveDialogTitle);
		if (sr.valid && sr.ready)
		{
			options = new int[] { 1, 2 };
			builder.setItems(new CharSequence[] { getString(StringIds.bothDrivesFirstOption), getString(StringIds.bothDrivesSecondOption) }, this);
		}
		else if (sr.valid || sr.ready)
		{
			options = new int[] { sr.ready ? 1 : 2 };
			builder.setItems(new CharSequence[] { getString(StringIds.singleDriveOption) }, this);
		}
		else
			builder.setMessage(StringIds.noDriveStatus);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		AppUtils.setInstallSelection(getActivity(), options[which]);
		ActivityMain.restart(getActivity());
	}
}
