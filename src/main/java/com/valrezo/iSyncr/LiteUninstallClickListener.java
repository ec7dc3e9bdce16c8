/*
 * OK-button listener for ConfirmLiteUninstallDialog. It dismisses the dialog and then launches the
 * system uninstall screen for the lite package.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class LiteUninstallClickListener implements android.content.DialogInterface.OnClickListener {
    final ConfirmLiteUninstallDialog owner;

    LiteUninstallClickListener(ConfirmLiteUninstallDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first means the dialog is gone even if the launch below fails.
        owner.dismiss();
        try {
            // ACTION_DELETE with a package URI opens the uninstall prompt. If nothing can handle
            // it, the exception is swallowed.
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.fromParts("package", "com.valrezo.iSyncrLite", null));
            owner.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
