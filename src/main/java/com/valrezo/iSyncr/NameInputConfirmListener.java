/*
 * OK handler for NameInputDialogFragment: reads the host name and address fields from the dialog
 * layout and, in ActivityMain, hands both strings to showStatus. Neither field is validated here,
 * so empty entries arrive as empty strings.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class NameInputConfirmListener implements DialogInterface.OnClickListener
{
    final NameInputDialogFragment dialog;
    final View layout;
    final Activity activity;
    NameInputConfirmListener(NameInputDialogFragment dialog, View layout, Activity act)
    {
        this.dialog = dialog;
        this.layout = layout;
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        EditText nameText = (EditText) layout.findViewById(ViewIds.hostName);
        EditText ipText = (EditText) layout.findViewById(ViewIds.hostAddress);

        String name = nameText.getText().toString();
        String ip = ipText.getText().toString();
        // Outside ActivityMain the typed values are read and dropped.
        if(activity instanceof ActivityMain)
        {
            ActivityMain mainActivity = (ActivityMain)activity;
            mainActivity.showStatus(name, ip);
        }
    }
}
