/*
 * Passes the app's package name to EmailIntents.openLink, then dismisses the dialog and finishes
 * the host activity, so the link is launched before the activity ends.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

class PackageActionListener implements DialogInterface.OnClickListener
{
    final PackageActionDialogFragment dialog;
    final Activity activity;
    PackageActionListener(PackageActionDialogFragment dialog, Activity act)
    {
        this.dialog = dialog;
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String appName = activity.getPackageName();
        EmailIntents.openLink(activity, appName);
        this.dialog.dismiss();
        activity.finish();
    }
}
