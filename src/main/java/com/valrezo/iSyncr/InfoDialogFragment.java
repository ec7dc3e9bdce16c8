/*
 * Non-cancelable information dialog built straight from string resource ids; its OK button goes to
 * InfoDismissListener, which moves on to the host-entry dialog. Returns null if no activity is
 * attached.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class InfoDialogFragment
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
            // The builder overloads that take int ids resolve the strings themselves, so no
            // getString call is needed here.
            dialog = builder.setTitle(StringIds.infoTitle)
                    .setMessage(StringIds.infoMessage)
                    .setNeutralButton(android.R.string.ok, new InfoDismissListener(this, activity)).create();
        }

        return dialog;
    }
}
