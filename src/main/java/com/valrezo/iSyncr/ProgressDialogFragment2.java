/*
 * Wraps an indeterminate ProgressDialog showing the progress message string, so callers get a
 * spinner with no percentage. setCancelable is left at its default, so the user can cancel it, and
 * null is returned without an activity.
 */
package com.valrezo.iSyncr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class ProgressDialogFragment2
    extends SherlockDialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog dialog = null;
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            dialog = new ProgressDialog(activity);

            dialog.setMessage(getString(StringIds.progressMessage));
            dialog.setIndeterminate(true);
        }

        return dialog;
    }
}
