/*
 * Input filter that rejects any inserted text containing a slash: returning empty drops the whole
 * insertion, while null keeps it as typed. Pasting a/b inserts nothing, not ab.
 */
package com.valrezo.iSyncr;

import android.text.InputFilter;
import android.text.Spanned;

class SyncSlashFilterB implements InputFilter {

    final SettingsWiFiSyncActivity sa;

	SyncSlashFilterB(SettingsWiFiSyncActivity saa) {
        sa = saa;
    }
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String input = source.subSequence(start, end).toString();
		String FILENAME_ILLEGAL_CHARS = "/";
		if (input.contains(FILENAME_ILLEGAL_CHARS)) {
			return "";
		} else {
			return null;
		}
	}
}
