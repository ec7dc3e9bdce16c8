/*
 * OK handler for DeviceNameDialogFragment: reads the text field from the inflated password layout,
 * stores it for SyncFragment.hostInfo through AppUtils.savePassword, resets SyncFragment.mode to 0
 * and tells ActivityMain the sync stopped.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class DeviceNameConfirmListener implements DialogInterface.OnClickListener
{
    final DeviceNameDialogFragment dialog;
    final View view;
    final Activity activity;
    DeviceNameConfirmListener(DeviceNameDialogFragment dialog, View view, Activity act)
    {
        this.dialog = dialog;
        this.view = view;
        this.activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        EditText passwordView = (EditText) view.findViewById(ViewIds.textInput);
        String passwordText = passwordView.getText().toString();
        // An empty field skips the save, so pressing OK with nothing typed only resets the mode
        // and notifies the activity.
        if (passwordText.length() > 0)
        {
            AppUtils.savePassword(SyncFragment.hostInfo, passwordText, activity);
        }
        SyncFragment.mode = 0;

        if(activity instanceof ActivityMain)
        {
            ActivityMain mainActivity = (ActivityMain)activity;
            mainActivity.onSyncStopped();
        }
    }
}
