/*
 * Upgrade-button listener for the trial-started PurchasePromptDialog. It puts PressedUpgrade=Yes
 * into a local map, logs a "TStarted" upgrade-click event, and opens the store through
 * ActivityMain.openMarket.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

import java.util.HashMap;

class UpgradeYesClickListener implements android.content.DialogInterface.OnClickListener {
    final PurchasePromptDialog owner;
    final ActivityMain activity;

    UpgradeYesClickListener(PurchasePromptDialog owner, ActivityMain activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> params = new HashMap<>();

        params.put("PressedUpgrade", "Yes");

        // The "TStarted" category separates this click from the "Expired" one that
        // UpgradeClickListener logs.
        ISyncrApp.trackEvent("Purchase", "TStarted", "Upgrade Clicked ", 0L);

        ActivityMain.openMarket(activity);
    }
}
