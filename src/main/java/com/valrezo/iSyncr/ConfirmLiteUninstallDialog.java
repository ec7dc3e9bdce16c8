/*
 * Non-cancelable dialog fragment hosted by ActivityMain. It shows a notice about removing the lite
 * package and has a single OK button. LiteUninstallClickListener handles that button: it dismisses
 * the dialog and opens the system uninstall screen.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmLiteUninstallDialog extends DialogFragment {

    public ConfirmLiteUninstallDialog() {

        super();

    }

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Back presses and outside taps cannot close it, so OK is the only way out.
        this.setCancelable(false);

        // This cast throws ClassCastException if the fragment is attached to any other activity.
        ActivityMain activity = (ActivityMain) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(StringIds.liteUninstallMessage)
                .setTitle(StringIds.liteUninstallTitle)
                .setNeutralButton(android.R.string.ok,
                        new LiteUninstallClickListener(this));

        return builder.create();

    }

}
