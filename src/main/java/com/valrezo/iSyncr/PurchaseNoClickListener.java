/*
 * OK-button listener for PurchasePromptDialog. It puts PressedUpgrade=No into a local map and then
 * cancels the dialog.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

import java.util.HashMap;

class PurchaseNoClickListener implements android.content.DialogInterface.OnClickListener {
final PurchasePromptDialog owner;

    PurchaseNoClickListener(PurchasePromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> params = new HashMap<>();

        params.put("PressedUpgrade", "No");
        // Calling cancel on the dialog also fires its OnCancelListener, which here is
        // PurchaseCancelListener.
        if (dialog != null) {
            dialog.cancel();
        }
    }

}
