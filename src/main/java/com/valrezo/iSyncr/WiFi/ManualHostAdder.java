/*
 * Adds a host the user entered by hand: asks the host for its version string, builds and validates
 * a HostInfo from it, saves it among the manual hosts, ensures a sync manager exists for it and
 * announces it to listeners. Failures become dispatcher notifications instead of being thrown.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.AppUtils;

public class ManualHostAdder implements Runnable {
	ISyncrWiFiService wifiService = null;
	final ISyncrWiFiService owner;
	HostInfo host = null;

	public ManualHostAdder(ISyncrWiFiService owner, ISyncrWiFiService service, HostInfo host) {
		this.owner = owner;
		this.wifiService = service;
		this.host = host;
	}

	@Override
	public void run() {
		try {
			String infoString = WifiSyncClient.getServerVersion(wifiService, host);
			HostInfo hostInfo = new HostInfo(infoString);
			// Runs before the host is saved, so if validation throws, nothing is stored, created
			// or announced.
			hostInfo.validate(wifiService);

			// Remember the user's manual choice.
			AppUtils.addManualHost(wifiService, hostInfo);

			ISyncrWiFiService.ensureSyncManager(owner, hostInfo);

			SyncEventDispatcher.notifyHostInfo(hostInfo);
		} catch (CustomException ce) {
			// The class code is checked first, then the location code; a CustomException matching
			// none of these codes sends no notification.
			if (ce.mClass == 5)
				SyncEventDispatcher.notifyDefaultError();
			else if (ce.mLocation == 47)
				SyncEventDispatcher.notifyFileError();
			else if (ce.mLocation == 48)
				SyncEventDispatcher.notifyFileRetry();
			else if (ce.mLocation == 49)
				SyncEventDispatcher.notifyFinished();
		} catch (Exception ex) {
			// Any other failure ends the operation with the finished notification.
			SyncEventDispatcher.notifyFinished();
		}
	}
}
