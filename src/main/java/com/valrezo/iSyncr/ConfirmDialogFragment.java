/*
 * Builds a non-cancelable confirmation dialog whose confirm button goes to ConfirmOkListener and
 * whose cancel button goes to ConfirmCancelListener, both given the host activity. When the
 * fragment has no activity, onCreateDialog returns null.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class ConfirmDialogFragment
    extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog dialog = null;
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            // With cancel turned off, the back key does not close the dialog, so the user leaves
            // it through one of the two buttons.
            setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(getString(StringIds.resetTitle)).setMessage(getString(StringIds.resetMessage)).setPositiveButton(getString(StringIds.resetConfirm), new ConfirmOkListener(this, activity))
                    .setNegativeButton(getString(android.R.string.cancel), new ConfirmCancelListener(this, activity));
            dialog = builder.create();
        }
        return dialog;
    }
}
