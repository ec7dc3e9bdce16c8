/*
 * Dialog fragment hosted by ActivityMain that announces a started trial. Each time it is built it
 * logs a "Shown" event. The upgrade button goes through UpgradeYesClickListener to the store; OK
 * and cancel go through PurchaseNoClickListener and PurchaseCancelListener. It stays cancelable,
 * so Back fires the cancel listener.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.HashMap;

public class PurchasePromptDialog extends DialogFragment {

    public PurchasePromptDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ActivityMain activity = (ActivityMain) getActivity();

        HashMap<String, String> params = new HashMap<>();

        params.put("Viewed", "Yes");

        // Logged in onCreateDialog, so the event is logged again whenever the fragment rebuilds
        // its dialog, for example after a configuration change.
        ISyncrApp.trackEvent("Purchase", "TStarted", "Shown", 0L);

        // Upgrade is placed in the negative button slot and OK in the positive slot.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(getString(StringIds.trialStartedMessage))
                .setTitle(getString(StringIds.trialStartedTitle))
                .setNegativeButton(StringIds.upgradeButton,
                        new UpgradeYesClickListener(this, activity))

                .setPositiveButton(android.R.string.ok,
                        new PurchaseNoClickListener(this))
                .setOnCancelListener(new PurchaseCancelListener(this));

        return builder.create();

    }


}
