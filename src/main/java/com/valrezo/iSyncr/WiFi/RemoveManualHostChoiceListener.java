/*
 * Records each checkbox toggle in the preference's hostCache, keyed by the HostInfo found at the
 * clicked position in hostList.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.DialogInterface;

class RemoveManualHostChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final RemoveManualHostPreference preference;

    RemoveManualHostChoiceListener(RemoveManualHostPreference preference) {
        this.preference = preference;
    }

    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        HostInfo hi = (HostInfo) preference.hostList.get(which);
        if (preference.hostCache.containsKey(hi))
            preference.hostCache.remove(hi);
        // The latest toggle wins, so a host checked and then unchecked is stored as false and is
        // kept.
        preference.hostCache.put(hi, isChecked);
    }

}
