/*
 * On confirmation, removes through AppUtils.removeManualHost every host whose hostCache value is
 * true, then dismisses the dialog.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.DialogInterface;

import com.valrezo.iSyncr.AppUtils;

import java.util.Set;

class RemoveManualHostConfirmListener implements DialogInterface.OnClickListener {
    final RemoveManualHostPreference preference;

    RemoveManualHostConfirmListener(RemoveManualHostPreference preference) {
        this.preference = preference;
    }

    public void onClick(DialogInterface d, int id) {
        for (HostInfo hi : (Set<HostInfo>) preference.hostCache.keySet()) {
            // Hosts that were never toggled are absent from the cache and are kept, as are hosts
            // stored as false.
            boolean bRemove = (Boolean) preference.hostCache.get(hi);
            if (bRemove)
                AppUtils.removeManualHost(preference.context, hi);
        }

        d.cancel();
    }
}
