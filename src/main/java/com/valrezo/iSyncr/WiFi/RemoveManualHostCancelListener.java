/*
 * Handles the dialog's cancel button by dismissing the dialog, leaving the manual hosts and the
 * preference's state unchanged.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.DialogInterface;

class RemoveManualHostCancelListener implements DialogInterface.OnClickListener {
    final RemoveManualHostPreference preference;

    RemoveManualHostCancelListener(RemoveManualHostPreference preference) {
        this.preference = preference;
    }

    public void onClick(DialogInterface d, int id) {
        d.cancel();
    }

}
