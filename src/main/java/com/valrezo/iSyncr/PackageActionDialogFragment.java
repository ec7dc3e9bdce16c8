/*
 * Non-cancelable dialog with a package title, message and one button handled by
 * PackageActionListener, which opens a link for this app's package and then closes the activity.
 * Null is returned if no activity is attached.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class PackageActionDialogFragment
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
            dialog = new AlertDialog.Builder(activity).setTitle(getString(StringIds.packageTitle)).setMessage( getString(StringIds.packageMessage)).setNeutralButton(getString(StringIds.packageButton), new PackageActionListener(this, activity)).create();
        }

        return dialog;
    }
}
