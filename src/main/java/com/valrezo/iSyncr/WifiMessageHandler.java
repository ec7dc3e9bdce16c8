/*
 * Handler for the owner fragment's Wi-Fi messages. For what 1 it asks the owner for a delay and
 * schedules an update with it unless the delay is zero. For what 2 it turns Wi-Fi on through the
 * WifiManager while the fragment is attached. Other what values are ignored.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

class WifiMessageHandler extends Handler {
	final WiFiSyncFragment owner;
	WifiMessageHandler(WiFiSyncFragment owner){
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {// update list
			long delayMillis = owner.computeWifiDelay();
			if (delayMillis != 0)
				owner.scheduleUpdate(delayMillis);
		}
			break;
		case 2: {
			// force enable wifi
			Activity activity = owner.getActivity();
			if (activity != null) {
				WifiManager wfm = (WifiManager) activity
						.getSystemService(Context.WIFI_SERVICE);
				wfm.setWifiEnabled(true);
			}
			break;
		}
		}
	}
}
