/*
 * Preference click handler that sets the Sn2n flag to true before starting a storage scan through
 * FileUtils, and reports the click handled.
 */
package com.valrezo.iSyncr;

import android.preference.Preference;

import com.valrezo.tools.FileUtils;

class ScannerClickListener implements Preference.OnPreferenceClickListener {

    final SettingsMediaScannerActivity s2a;

	ScannerClickListener(SettingsMediaScannerActivity activity) {
        s2a = activity;
    }
	@Override
	public boolean onPreferenceClick(Preference preference) {
		AppUtils.setSn2n(s2a, true);
		FileUtils.scanStorage(s2a);
		return true;
	}
}
