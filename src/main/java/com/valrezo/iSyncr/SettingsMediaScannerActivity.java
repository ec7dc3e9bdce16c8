/*
 * Builds the media-scanner settings list in code and rebuilds it on each resume. It has toggles
 * for autoclean, AAC fixes and notifications, a force-playlists checkbox only before Honeycomb,
 * and a scanner-settings row with its own click listener only on screens that are not wide. The
 * wide-layout mode is chosen once in onCreate from the display width and passed to each
 * PreferenceWrapper.
 */
package com.valrezo.iSyncr;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.Display;

import com.actionbarsherlock.view.MenuItem;
import com.valrezo.automount.DeviceDetector;
import com.valrezo.automount.MountDevice;
import com.valrezo.tools.DeviceCapabilities;
import com.valrezo.tools.ui.PreferenceWrapper;

public class SettingsMediaScannerActivity extends BaseSherlockPreferenceActivity
{
	private MountDevice automountManager = null;
	private boolean wideLayout = true;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.initLayout(savedInstanceState, StringIds.mediaScannerTitle);
		DisplayMetrics metrics = new DisplayMetrics();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		// The current display width decides the layout, so the orientation at creation time
		// affects the choice; any width under 720 gives the narrow layout.
		int width = d.getWidth();
		
		if (width < 720)
			this.wideLayout = false;
		
        // Needed before onResume, where buildPreferenceScreen calls isHoneycombOrNewer on it.
        this.automountManager = DeviceDetector.getDevice();
    }
	
	protected void onResume()
	{
		super.onResume();
		// Rebuilt on each resume, so toggles reflect values changed elsewhere.
		setPreferenceScreen(buildPreferenceScreen());
		ISyncrApp.trackObject(this);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }
	
	private PreferenceScreen buildPreferenceScreen()
	{
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		PreferenceWrapper pw = null;
		CheckBoxPreference cbPS = null;
		PreferenceScreen ps = null;
		
		pw = new PreferenceWrapper(this, wideLayout);
		pw.setKey("autoclean");
		pw.setDefaultValue(true);
		pw.setTitle(StringIds.autoCleanTitle);
		pw.setSummary(StringIds.autoCleanSummary);
		pw.setEnabled(true);
		root.addPreference(pw.getPreference());

		// A plain CheckBoxPreference is used here rather than a wrapper, so this row ignores
		// wideLayout.
		if (!this.automountManager.isHoneycombOrNewer())
		{
			// FORCE PLAYLISTS TO WORK
			cbPS = new CheckBoxPreference(this);
			cbPS.setKey("forceplaylists");
			cbPS.setDefaultValue(false);
			cbPS.setTitle(StringIds.forcePlaylistsTitle);
			cbPS.setSummary(StringIds.forcePlaylistsSummary);
			cbPS.setEnabled(true);
			root.addPreference(cbPS);
		}
		//AAC FIXES
		pw = new PreferenceWrapper(this, wideLayout);
		pw.setKey("fixupAAC");
		pw.setDefaultValue(false);
		pw.setTitle(StringIds.fixAacTitle);
		pw.setSummary(StringIds.fixAacSummary);
		pw.setEnabled(true);
		root.addPreference(pw.getPreference());
		
		pw = new PreferenceWrapper(this, wideLayout);
		pw.setKey("show_notifications2");
		pw.setDefaultValue(false);
		pw.setTitle(StringIds.showNotificationsTitle);
		pw.setSummary(StringIds.showNotificationsSummary);
		pw.setEnabled(true);
		root.addPreference(pw.getPreference());
		
		// DeviceCapabilities.isWideScreen is a separate check from wideLayout; the row appears
		// only when it reports false.
		if (!DeviceCapabilities.isWideScreen())
		{
			// Scanner Settings 
			ps = getPreferenceManager().createPreferenceScreen(this);
			ps.setOnPreferenceClickListener(new ScannerClickListener(this));
			ps.setTitle(StringIds.scannerSettingsTitle);
			ps.setSummary(StringIds.scannerSettingsSummary);
			root.addPreference(ps);
		}
		
		return root;
	}
}
