/*
 * Click listener that closes the dialog whose button was pressed.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

/**
 * Dismiss button: only closes the dialog.
 */
class WifiDismissListener implements DialogInterface.OnClickListener
{
    final WifiDialogFragment dialog;
    WifiDismissListener(WifiDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The parameter shadows the field, so this closes the clicked DialogInterface, not the
        // stored fragment.
        dialog.dismiss();
    }
}
