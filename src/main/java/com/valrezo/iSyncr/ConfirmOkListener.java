/*
 * Confirm-button handler for ConfirmDialogFragment: it closes the dialog, sets SyncFragment.mode
 * to 2 and, in ActivityMain, opens DeviceNameDialogFragment, whose buttons later set the mode back
 * to 0.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

class ConfirmOkListener implements DialogInterface.OnClickListener
{
    final ConfirmDialogFragment dialog;
    final Activity activity;
    ConfirmOkListener(ConfirmDialogFragment dialog, Activity act)
    {
        this.dialog = dialog;
        this.activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.dialog.dismiss();
        SyncFragment.mode = 2;
        // Outside ActivityMain the mode changes but no further dialog appears.
        if(activity instanceof ActivityMain)
        {
            ActivityMain mainActivity = (ActivityMain)activity;
            mainActivity.showFragment(new DeviceNameDialogFragment());
        }
    }
}
