/*
 * Click handler for the automount preference: on Gingerbread or older it copies the stored
 * automountpref flag into AutoMountSettings; on newer systems the click changes nothing.
 */
package com.valrezo.iSyncr;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.valrezo.automount.AutoMountSettings;

class AutomountClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity sa;

	AutomountClickListener(SettingsActivity saa) {
        sa = saa;
    }
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (AutoMountSettings.isGingerbreadOrOlder()) {
			SharedPreferences sharedPreferences = preference.getSharedPreferences();
			// A missing key reads as false, which turns automount off.
			boolean enabled = sharedPreferences.getBoolean("automountpref", false);
			AutoMountSettings.setAutoMountEnabled(sa, enabled);
		}
		// Returning true reports the click as handled on every system version.
		return true;
	}
}
