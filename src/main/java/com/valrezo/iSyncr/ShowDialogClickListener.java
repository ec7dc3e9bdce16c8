/*
 * Preference click handler that builds a dialog with PlatformDialogFactory for the settings
 * activity, shows it at once, and reports the click handled.
 */
package com.valrezo.iSyncr;

import android.preference.Preference;

class ShowDialogClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity sa;

	ShowDialogClickListener(SettingsActivity saa) {
        sa = saa;
    }
	@Override
	public boolean onPreferenceClick(Preference preference) {
		PlatformDialogFactory.createPlatformDialog(sa).show();
		return true;
	}
}
