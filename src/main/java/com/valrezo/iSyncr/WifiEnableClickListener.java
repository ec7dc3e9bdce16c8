/*
 * Click handler that sends message 2 to the owner's handler2 when one is set. WifiMessageHandler
 * turns Wi-Fi on for that what value.
 */
package com.valrezo.iSyncr;

import android.view.View;

class WifiEnableClickListener implements View.OnClickListener {
	final WiFiSyncFragment owner;
	WifiEnableClickListener(WiFiSyncFragment owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.handler2 != null)
			owner.handler2.obtainMessage(2).sendToTarget();
	}

}
