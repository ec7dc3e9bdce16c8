/*
 * Preference click handler that records a Purchase analytics event and then opens a link for a
 * fixed package id.
 */
package com.valrezo.iSyncr;

import android.preference.Preference;

class PurchaseClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity sa;
    final int labelIndex;

    PurchaseClickListener(SettingsActivity activity, int index) {
        sa = activity;
        labelIndex = index;
    }
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// labelIndex serves as both label suffix and event value: index 2 gives Top Label 2 with
		// value 2.
		ISyncrApp.trackEvent("Purchase", "Settings", "Top Label " + labelIndex, labelIndex);
		EmailIntents.openLink(sa, "com.valrezo.iSyncr");
		return true;
	}
}
