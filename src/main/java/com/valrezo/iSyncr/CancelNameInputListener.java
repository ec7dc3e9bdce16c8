/*
 * Handles the cancel button of NameInputDialogFragment by closing the dialog and discarding the
 * typed host name and address.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class CancelNameInputListener implements DialogInterface.OnClickListener
{
    final NameInputDialogFragment dialog;
    CancelNameInputListener(NameInputDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The parameter shadows the field, so this dismisses the DialogInterface passed in rather
        // than calling the fragment's dismiss.
        dialog.dismiss();
    }
}
