/*
 * Cancel handler for DeviceNameDialogFragment: dismisses the fragment, resets SyncFragment.mode to
 * 0 and, in ActivityMain, calls onSyncStarted, matching ConfirmCancelListener on the earlier
 * dialog. No password is saved on this path.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

class ResetModeCancelListener implements DialogInterface.OnClickListener
{
    final DeviceNameDialogFragment dialog;
    final Activity activity;
    ResetModeCancelListener(DeviceNameDialogFragment dialog, Activity act)
    {
        this.dialog = dialog;
        this.activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.dialog.dismiss();
        SyncFragment.mode = 0;
        if(activity instanceof ActivityMain)
        {
            ActivityMain mainActivity = (ActivityMain)activity;
            mainActivity.onSyncStarted();
        }
    }
}
