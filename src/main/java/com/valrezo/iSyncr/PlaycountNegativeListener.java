/*
 * Negative button handler for the missing-player dialog: it unchecks the playcount preference
 * through a PreferenceWrapper built with the activity's wideLayout flag, then dismisses the
 * dialog. dismiss does not fire the cancel listener, so the reset happens only here.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;
import android.preference.Preference;

import com.valrezo.tools.ui.PreferenceWrapper;

class PlaycountNegativeListener implements DialogInterface.OnClickListener {

    final PlaycountChangeListener owner;
    final Preference preference;

    PlaycountNegativeListener(PlaycountChangeListener plc, Preference p) {
        owner = plc;
        preference = p;
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PreferenceWrapper wrapper = new PreferenceWrapper(preference, owner.playcountActivity.wideLayout);
		wrapper.setChecked(false);
		dialog.dismiss();
	}
}
