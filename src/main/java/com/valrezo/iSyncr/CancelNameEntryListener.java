/*
 * Dismisses the owning NameEntryDialogFragment when its cancel button is pressed, so the typed
 * account name goes nowhere.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class CancelNameEntryListener implements DialogInterface.OnClickListener
{
    final NameEntryDialogFragment dialog;
    CancelNameEntryListener(NameEntryDialogFragment dialog)
    {
        this.dialog = dialog;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.dialog.dismiss();
    }
}
