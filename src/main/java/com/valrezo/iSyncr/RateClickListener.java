/*
 * Preference click handler that forwards to the settings activity's onRateClick with a null
 * argument and reports the click handled.
 */
package com.valrezo.iSyncr;

import android.preference.Preference;

class RateClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity sa;

    RateClickListener(SettingsActivity saa) {
        sa = saa;
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
        sa.onRateClick(null);
		return true;
	}
}
