/*
 * Guards the playcount preference: while the other player app is not installed it rejects the
 * change and shows a dialog whose positive button passes that app's package id to rateApp, and
 * whose negative button or cancel unchecks the preference. When the app is installed the change is
 * accepted.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.preference.Preference;

import com.valrezo.tools.ui.PreferenceWrapper;

class PlaycountChangeListener implements Preference.OnPreferenceChangeListener {

    final SettingsPlaycountsActivity playcountActivity;

    PlaycountChangeListener(SettingsPlaycountsActivity activity) {
        playcountActivity = activity;
    }

	@Override
	public boolean onPreferenceChange(final Preference preference, Object newValue) {
		// newValue must be a Boolean, so this listener only fits a two-state preference.
		boolean value = (Boolean) newValue;
		if (!playcountActivity.isAnotherPlayerInstalled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(playcountActivity);
			builder.setTitle(playcountActivity.getString(StringIds.playcount_player_missing_title));
			builder.setMessage(playcountActivity.getString(StringIds.playcount_player_missing_message));

			builder.setPositiveButton(playcountActivity.getString(StringIds.get_player),
					new PlaycountPositiveListener(this));
			builder.setNegativeButton(playcountActivity.getString(android.R.string.cancel),
					new PlaycountNegativeListener(this, preference));
			builder.setOnCancelListener(
					new PlaycountCancelListener(this, preference));
			AlertDialog rateDialog = builder.create();
			rateDialog.show();
		} else {
			// Turning the option on also checks the playcountenabled preference through the
			// wrapper.
			if (value) {
				PreferenceWrapper wrapper = new PreferenceWrapper(playcountActivity.findPreference("playcountenabled"), playcountActivity.wideLayout);
				wrapper.setChecked(true);
			}
		}
		// Returning false while the app is missing leaves the stored value unchanged.
		return playcountActivity.isAnotherPlayerInstalled();
	}
}
