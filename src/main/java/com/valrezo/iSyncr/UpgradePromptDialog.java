/*
 * Non-cancelable dialog fragment that tells the user the trial has expired. Its only button is
 * upgrade, handled by UpgradeClickListener, which logs the click and opens the store.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.HashMap;

public class UpgradePromptDialog extends DialogFragment {

    public UpgradePromptDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Records Viewed=Yes in a map that is local to this call.
        HashMap<String, String> params = new HashMap<>();

        params.put("Viewed", "Yes");

        // Without Back or outside-tap dismissal, the upgrade button is the only control in the
        // dialog.
        this.setCancelable(false);

        ActivityMain activity = (ActivityMain) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(getString(StringIds.expiredMessage))
                .setTitle(getString(StringIds.expiredTitle))
                .setNeutralButton(StringIds.upgradeButton,
                        new UpgradeClickListener(this, activity));

        return builder.create();

    }

}
