/*
 * Preference click handler that opens the system Wi-Fi settings screen, but only when the device
 * supports Wi-Fi.
 */
package com.valrezo.iSyncr;

import android.content.Intent;
import android.preference.Preference;

import com.valrezo.tools.DeviceCapabilities;

class WifiSettingsClickListener implements Preference.OnPreferenceClickListener {

    final SettingsWiFiPoliciesActivity activity;

	WifiSettingsClickListener(SettingsWiFiPoliciesActivity ac) {
        activity = ac;
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result = false;
		// Without Wi-Fi nothing is started and false is returned, reporting the click as not
		// handled.
		if (DeviceCapabilities.isWifiSupported()) {
			Intent intent = new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS);
			activity.startActivity(intent);
			result = true;
		}
		return result;
	}
}
