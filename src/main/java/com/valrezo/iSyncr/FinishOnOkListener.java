/*
 * Closes the finish dialog on OK and ends the host activity only when SyncFragment.dirty is true,
 * the same rule ErrorDismissListener uses.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnOkListener implements DialogInterface.OnClickListener
{
    final FinishDialogFragment dialog;
    final Activity activity;
    FinishOnOkListener(FinishDialogFragment dialog, Activity act)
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
            activity.finish();
        }
    }
}
