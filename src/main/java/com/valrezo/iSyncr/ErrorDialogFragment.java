/*
 * Builds a non-cancelable error dialog whose message is the text in SyncFragment.currentFolder,
 * with one OK button handled by ErrorDismissListener. Returns null when no activity is attached.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class ErrorDialogFragment
    extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog dialog = null;
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // The message is read when the dialog is built, so later changes to currentFolder do
            // not update an open dialog.
            dialog = builder.setTitle(getString(StringIds.errorTitle)).setMessage(SyncFragment.currentFolder).setNeutralButton(getString(android.R.string.ok), new ErrorDismissListener(this, activity))
                    .create();
        }

        return dialog;
    }
}
