/*
 * Cancel listener for PurchasePromptDialog. Its only action is to put PressedUpgrade=No into a map
 * that is local to the call.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

import java.util.HashMap;

class PurchaseCancelListener implements android.content.DialogInterface.OnCancelListener {
    final PurchasePromptDialog owner;

    PurchaseCancelListener(PurchasePromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        HashMap<String, String> params = new HashMap<>();

        params.put("PressedUpgrade", "No");
    }
}
