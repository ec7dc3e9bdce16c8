/*
 * Preference click handler that opens the help screen through ActivityHelp.launch and reports the
 * click as handled by returning true.
 */
package com.valrezo.iSyncr;

import android.preference.Preference;

class HelpClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity sa;

	HelpClickListener(SettingsActivity saa) {
        sa = saa;
    }
	@Override
	public boolean onPreferenceClick(Preference preference) {
        ActivityHelp.launch(sa);
		return true;
	}
}
