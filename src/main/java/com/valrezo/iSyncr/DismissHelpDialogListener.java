/*
 * Close-button handler for HelpDialogFragment; it dismisses the fragment and leaves the activity
 * and sync state untouched.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DismissHelpDialogListener implements DialogInterface.OnClickListener
{
    final HelpDialogFragment dialog;
    DismissHelpDialogListener(HelpDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.dialog.dismiss();
    }
}
