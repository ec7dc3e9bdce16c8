/*
 * OK handler for ErrorDialogFragment: closes the dialog and finishes the host activity only when
 * SyncFragment.dirty is set; otherwise the user stays on the current screen.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnClickListener
{
    final ErrorDialogFragment dialog;
    final Activity activity;
    ErrorDismissListener(ErrorDialogFragment dialog, Activity act)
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
