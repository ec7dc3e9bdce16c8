/*
 * Non-cancelable Wi-Fi prompt whose positive button goes to WifiDismissListener and whose negative
 * button goes to WifiConnectListener, which starts a sync with the current host. The title and
 * dismiss label are resolved with getString, while the message and sync label are passed as
 * resource ids. Returns null with no activity.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class WifiDialogFragment
    extends DialogFragment
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog dialog = null;
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(StringIds.wifiTitle)).setMessage(StringIds.wifiMessage).setPositiveButton(getString(StringIds.wifiDismiss), new WifiDismissListener(this)).setNegativeButton(StringIds.wifiSync, new WifiConnectListener(this));
            dialog = builder.create();
        }

        return dialog;
    }
}
