/*
 * Runnable that applies AppUtils.initDefaults to the settings activity on whatever thread runs it.
 */
package com.valrezo.iSyncr;

class SettingsRunnable implements Runnable {

    final SettingsActivity sa;

	SettingsRunnable(SettingsActivity saa) {
        sa = saa;
    }
	@Override
	public void run()
	{
        AppUtils.initDefaults(sa);
	}
}
