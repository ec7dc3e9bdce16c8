/*
 * Closes the message dialog and, if SyncFragment.dirty is set and the host is ActivityMain, calls
 * resetSync. Unlike the error and finish listeners, it keeps the activity running.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

class MessageDismissListener implements DialogInterface.OnClickListener
{
    final MessageDialogFragment dialog;
    final Activity activity;
    MessageDismissListener(MessageDialogFragment dialog, Activity act)
    {
        this.dialog = dialog;
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (SyncFragment.dirty)
        {
            if(activity instanceof ActivityMain)
            {
                ActivityMain mainActivity = (ActivityMain)activity;
                mainActivity.resetSync();
            }
        }
    }
}
