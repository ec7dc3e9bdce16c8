/*
 * Negative-button handler for ConfirmDialogFragment: it puts SyncFragment.mode back to 0 and, when
 * hosted by ActivityMain, tells it the sync has started.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener
{
    final ConfirmDialogFragment dialog;
    final Activity activity;
    ConfirmCancelListener(ConfirmDialogFragment dialog, Activity act)
    {
        this.dialog = dialog;
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SyncFragment.mode = 0;
        // Other host activities only get the mode reset.
        if(activity instanceof ActivityMain)
        {
            ActivityMain mainActivity = (ActivityMain)activity;
            mainActivity.onSyncStarted();
        }
    }
}
