/*
 * Builds the host-entry dialog from the host layout, passing the inflated view to
 * NameInputConfirmListener so it can read the name and address on OK; cancel goes to
 * CancelNameInputListener. It does not call setCancelable(false), so the back key can close it
 * without running either listener. Returns null with no activity.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class NameInputDialogFragment
    extends SherlockDialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog dialog = null;
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View layout = inflater.inflate(LayoutIds.hostDialog, null);
            dialog = new AlertDialog.Builder(getActivity()).setTitle(StringIds.hostTitle)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new NameInputConfirmListener(this, layout, activity))
                    .setNegativeButton(android.R.string.cancel, new CancelNameInputListener(this))
                    .create();
        }
        return dialog;
    }
}
