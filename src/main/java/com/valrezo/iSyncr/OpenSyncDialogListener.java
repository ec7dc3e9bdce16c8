/*
 * Enter-host button handler for HelpDialogFragment: in ActivityMain it opens a new
 * NameInputDialogFragment through showFragment, and outside ActivityMain nothing further happens.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

class OpenSyncDialogListener implements DialogInterface.OnClickListener
{
    final HelpDialogFragment dialog;
    final Activity activity;
    OpenSyncDialogListener(HelpDialogFragment dialog, Activity act)
    {
        this.dialog = dialog;
        this.activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(activity instanceof ActivityMain)
        {
            ActivityMain mainActivity = (ActivityMain)activity;
            mainActivity.showFragment(new NameInputDialogFragment());
        }
    }
}
