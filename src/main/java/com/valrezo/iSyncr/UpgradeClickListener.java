/*
 * Upgrade-button listener for the expired-trial UpgradePromptDialog. It logs an "Expired"
 * upgrade-click event, puts PressedUpgrade=Yes into a local map, and opens the store through
 * ActivityMain.openMarket.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

import java.util.HashMap;

class UpgradeClickListener implements android.content.DialogInterface.OnClickListener {
    final UpgradePromptDialog owner;
    final ActivityMain activity;

    UpgradeClickListener(UpgradePromptDialog owner, ActivityMain activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ISyncrApp.trackEvent("Purchase", "Expired", "Upgrade Clicked ", 0L);

        HashMap<String, String> params = new HashMap<>();
        params.put("PressedUpgrade", "Yes");

        // The static helper receives the activity that was captured when the dialog was built.
        ActivityMain.openMarket(activity);
    }

}
