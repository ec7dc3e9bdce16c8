/*
 * Cancel handler for the missing-player dialog: when the dialog is closed by back or an outside
 * touch, it unchecks the playcount preference through a PreferenceWrapper built with the owning
 * activity's wideLayout flag.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;
import android.preference.Preference;

import com.valrezo.tools.ui.PreferenceWrapper;

class PlaycountCancelListener implements DialogInterface.OnCancelListener {

    final PlaycountChangeListener owner;
    final Preference preference;

    PlaycountCancelListener(PlaycountChangeListener plc, Preference p) {
        owner = plc;
        preference = p;
    }
	@Override
	public void onCancel(DialogInterface dialog) {
		PreferenceWrapper wrapper = new PreferenceWrapper(preference, owner.playcountActivity.wideLayout);
		wrapper.setChecked(false);
	}
}
