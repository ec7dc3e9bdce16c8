/*
 * "More Info" listener for VerizonInfoDialog. It dismisses the dialog and opens a fixed web page
 * with an ACTION_VIEW intent.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class VerizonMoreInfoListener implements android.content.DialogInterface.OnClickListener {
    final VerizonInfoDialog owner;

    VerizonMoreInfoListener(VerizonInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first means the dialog is gone even if no app can open the page.
        owner.dismiss();
        try {
            // If no activity handles the intent, the thrown exception is swallowed and nothing
            // more happens.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example/2011/07/ignore-verizon-drive.html"));
            owner.startActivity(browserIntent);
        } catch (Exception e) {
        }
    }
}
