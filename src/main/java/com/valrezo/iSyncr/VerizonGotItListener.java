/*
 * "Got It" listener for VerizonInfoDialog. It calls AppUtils.markVerizon for the activity and then
 * dismisses the dialog fragment.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class VerizonGotItListener implements android.content.DialogInterface.OnClickListener {
    final VerizonInfoDialog dialog;
    final ActivityMain activity;

    VerizonGotItListener(VerizonInfoDialog dialog, ActivityMain activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The mark runs before the dismiss, so it is recorded even though the fragment goes away
        // right after.
        AppUtils.markVerizon(activity);
        dialog.dismiss();
    }
}
