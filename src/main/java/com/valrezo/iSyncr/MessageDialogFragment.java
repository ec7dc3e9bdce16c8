/*
 * Shows SyncFragment.currentFolder as the message of a non-cancelable dialog with a single OK
 * button handled by MessageDismissListener. The message text is captured when the dialog is
 * created, and with no activity the method returns null.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class MessageDialogFragment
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

            dialog = builder.setTitle(getString(StringIds.messageTitle)).setMessage(SyncFragment.currentFolder).setNeutralButton(getString(android.R.string.ok), new MessageDismissListener(this, activity)).create();
        }

        return dialog;
    }

}
