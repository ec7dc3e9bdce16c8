/*
 * Open-help button handler: starts ActivityHelp with an explicit component built from
 * SyncFragment.service as the package context, then finishes the activity hosting the help dialog.
 */
package com.valrezo.iSyncr;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

class StartHelpActivityListener implements DialogInterface.OnClickListener
{
    final HelpDialogFragment dialog;
    StartHelpActivityListener(HelpDialogFragment dialog)
    {
        this.dialog = dialog;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent();
        // SyncFragment.service must be non-null here, since ComponentName reads the package name
        // from it.
        intent.setComponent(new ComponentName(SyncFragment.service, ActivityHelp.class));
        this.dialog.startActivity(intent);
        this.dialog.getActivity().finish();
    }
}
