/*
 * Shows a non-cancelable dialog holding the password layout, with OK routed to
 * DeviceNameConfirmListener and cancel to ResetModeCancelListener. The inflated view is handed to
 * the OK listener so it can read the field when the button is pressed. With no host activity, null
 * is returned.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

public class DeviceNameDialogFragment
    extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog dialog = null;
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // setup dialog
            setCancelable(false);
            // inflate view
    
            View view = inflater.inflate(LayoutIds.passwordDialog, null);
    
            // The view is inflated without a parent since setView places it inside the dialog's
            // own content area.
            dialog = new AlertDialog.Builder(activity).setTitle(getString(StringIds.passwordTitle)).setView(view).setPositiveButton(getString(android.R.string.ok), new DeviceNameConfirmListener(this, view, activity))
                    .setNegativeButton(getString(android.R.string.cancel), new ResetModeCancelListener(this, activity)).create();
        }
        return dialog;
    }
}
