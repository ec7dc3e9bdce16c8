/*
 * Non-cancelable dialog titled with the finish string that shows SyncFragment.currentFolder as its
 * message and sends its single OK button to FinishOnOkListener. Null is returned if the fragment
 * has no activity.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class FinishDialogFragment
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
            dialog = new AlertDialog.Builder(activity).setTitle(getString(StringIds.finishTitle)).setMessage(SyncFragment.currentFolder).setNeutralButton(getString(android.R.string.ok), new FinishOnOkListener(this, activity)).create();
        }

        return dialog;
    }
}
