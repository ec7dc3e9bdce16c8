/*
 * OK handler for NameEntryDialogFragment: reads the account name from the text field in the
 * dialog's layout, passes it to ActivityMain.setAccountName, then dismisses the fragment.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class NameEntryConfirmListener implements DialogInterface.OnClickListener
{
    final NameEntryDialogFragment dialog;
    final View view;
    final Activity activity;
    NameEntryConfirmListener(NameEntryDialogFragment dialog, View view, Activity act)
    {
        this.dialog = dialog;
        this.view = view;
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog2, int which)
    {
        EditText keyEdit = (EditText) view.findViewById(ViewIds.textInput);
        // An empty field is passed on as an empty string; no check is made here.
        final String accountName = keyEdit.getText().toString();
        if(activity instanceof ActivityMain)
        {
            ActivityMain mainActivity = (ActivityMain)activity;
            mainActivity.setAccountName(accountName);
        }
        dialog.dismiss();
    }
}
