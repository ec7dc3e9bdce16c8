package com.valrezo.iSyncr;

/**
 * The main screen's requests to its controller, implemented by ActivityMain.
 */
interface SyncStateListener
{
	void showMainPage();

	void checkLicense();

	void requestAction(int id);
}
