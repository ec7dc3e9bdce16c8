/*
 * Click handler that does nothing while the owner's handler2 is null. Otherwise it opens the
 * system wireless settings on devices KindleDevice matches and the Wi-Fi settings on all others.
 */
package com.valrezo.iSyncr;

import android.content.Intent;
import android.view.View;

import com.valrezo.automount.KindleDevice;

class WirelessSettingsClickListener implements View.OnClickListener {
	final WiFiSyncFragment owner;
	WirelessSettingsClickListener(WiFiSyncFragment owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.handler2 != null) {
			if (KindleDevice.matchesDevice()) {
				Intent i = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				owner.startActivity(i);
			} else {
				Intent i = new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS);
				// Only the Wi-Fi settings intent gets FLAG_ACTIVITY_NEW_TASK, so it starts in a
				// new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				owner.startActivity(i);
			}
		}
	}

}
