/*
 * OK handler for InfoDialogFragment: dismisses that fragment and, when hosted by ActivityMain,
 * opens a fresh NameInputDialogFragment through showFragment so the user can enter a host. Other
 * activities just see the dialog close.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

class InfoDismissListener implements DialogInterface.OnClickListener
{
    final InfoDialogFragment dialog;
    final Activity activity;
    InfoDismissListener(InfoDialogFragment dialog, Activity act)
    {
        this.dialog = dialog;
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.dialog.dismiss();
        if(activity instanceof ActivityMain)
        {
            ActivityMain mainActivity = (ActivityMain)activity;
            mainActivity.showFragment(new NameInputDialogFragment());
        }
    }
}
