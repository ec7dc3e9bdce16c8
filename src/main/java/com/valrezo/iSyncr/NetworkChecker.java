package com.valrezo.iSyncr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrezo.automount.DeviceDetector;

/**
 * Start-up checks of the main screen. canConnect(boolean) gives the expiry outcome that
 * ActivityMain.checkTrialExpired returns; that logic is not part of this project, so it refuses
 * (true: blocked), and refresh renews nothing.
 */
class NetworkChecker
{
	/**
	 * True while the device has a connected network; otherwise the start-up goes offline.
	 */
	boolean canConnect()
	{
		ConnectivityManager cm = (ConnectivityManager)ISyncrApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	boolean canConnect(boolean force)
	{
		return true;
	}

	/**
	 * False while a drive must still be chosen in ActivitySelectDrive: only before Honeycomb (that
	 * screen closes itself on later versions) and while no install selection is saved.
	 */
	boolean isConnected()
	{
		return DeviceDetector.getDevice().isHoneycombOrNewer() || AppUtils.getInstallSelection(ISyncrApp.appContext) != -1;
	}

	void refresh()
	{
	}
}
