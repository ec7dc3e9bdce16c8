/*
 * Dialog button handler that dismisses the dialog, when one is passed, and then asks the settings
 * activity to run rateApp.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final SettingsActivity sa;

	DialogDismissListener(SettingsActivity saa) {
        sa = saa;
    }
	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (dialog != null) {
			dialog.dismiss();
		}
		sa.rateApp();
	}
}
