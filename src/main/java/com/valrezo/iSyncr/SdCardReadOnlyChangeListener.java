/*
 * Change listener that accepts a new value only while ISyncrApp is not yet initialized.
 */
package com.valrezo.iSyncr;

import android.preference.Preference;
import android.widget.Toast;

class SdCardReadOnlyChangeListener implements Preference.OnPreferenceChangeListener {

    final SettingsWiFiSyncActivity sa;

	SdCardReadOnlyChangeListener(SettingsWiFiSyncActivity saa) {
        sa = saa;
    }

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean acceptNewValue = false;
		// Once initialized, every change is refused with a short toast, and returning false keeps
		// the stored value.
		if (!ISyncrApp.initialized) {
			acceptNewValue = true;
		} else {
			Toast.makeText(sa, "Not changing, rest of SD card is read-only", Toast.LENGTH_SHORT).show();
		}
		return acceptNewValue;
	}
}
