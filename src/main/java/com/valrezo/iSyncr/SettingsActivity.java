/*
 * Builds the main settings list in code and rebuilds it on every resume, so entries reflect
 * current device state and the purchase display type. Some rows open sub-screens by intent; others
 * run click listeners for rating, help, purchase and dialogs. On creation it also starts a
 * SettingsRunnable thread, looks up the mount device used by the automount row, and copies the
 * system Wi-Fi sleep policy into shared preferences.
 */
package com.valrezo.iSyncr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.valrezo.automount.AutoMountSettings;
import com.valrezo.automount.DeviceDetector;
import com.valrezo.automount.MountDevice;
import com.valrezo.tools.DeviceCapabilities;
import com.valrezo.tools.LanguageFlags;
import com.valrezo.tools.ui.PreferenceWrapper;

public class SettingsActivity extends BaseSherlockPreferenceActivity
{
	/**
	 * Must be set in onCreate before buildPreferenceScreen, which calls isLegacyMount on it.
	 */
	MountDevice automountManager = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.initLayout(savedInstanceState, StringIds.settingsTitle);
    	
		// Runs on its own thread; nothing here waits for it to finish.
		new Thread(new SettingsRunnable(this)).start();
		
        this.automountManager = DeviceDetector.getDevice();
        this.saveWifiSleepPolicy();
        
        setPreferenceScreen(buildPreferenceScreen());
    }
	
	/**
	 * Rebuilding here replaces the screen built in onCreate, so changes made in a sub-screen or
	 * elsewhere show when the user returns.
	 */
	protected void onResume()
	{
		super.onResume();
		
		StorageConfig.getScanResult(this);
		
		setPreferenceScreen(buildPreferenceScreen());
		
		ISyncrApp.trackObject(this);
	}
	
	private PreferenceScreen buildPreferenceScreen()
	{
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
	    
	    // TOP LABEL
		if (!this.getResources().getBoolean(ResourceIdsIo.quickLoad))
		{
			// Skipped in quickLoad builds.
			PreferenceScreen topLabelPs = getPreferenceManager().createPreferenceScreen(this);
			setupTopLabel(topLabelPs);
			root.addPreference(topLabelPs);
		}
		// AUTOMOUNT
		if (automountManager.isLegacyMount())
		{
			// Copies the live automount setting into the "automountpref" key before the checkbox
			// is created, so the checkbox shows the actual state rather than an older stored
			// value.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor spe = sp.edit();
			spe.putBoolean("automountpref", AutoMountSettings.isAutoMountEnabled(this));
			spe.commit();
			
			CheckBoxPreference automountPreference = new CheckBoxPreference(this);
			automountPreference.setKey("automountpref");
			automountPreference.setTitle(StringIds.automountTitle);
			automountPreference.setSummary(StringIds.automountSummary);
			automountPreference.setOnPreferenceClickListener(new AutomountClickListener(this));
			automountPreference.setEnabled(true);
			root.addPreference(automountPreference);
		}
		// WIFI POLICIES
		PreferenceScreen wifiPoliciesPreferences = getPreferenceManager().createPreferenceScreen(this);
		wifiPoliciesPreferences.setIntent(new Intent(this, SettingsWiFiPoliciesActivity.class));
		wifiPoliciesPreferences.setTitle(StringIds.wifiPoliciesTitle);
		root.addPreference(wifiPoliciesPreferences);
		// WIFI SYNC
		PreferenceScreen wifiSyncPreferences = getPreferenceManager().createPreferenceScreen(this);
		wifiSyncPreferences.setIntent(new Intent(this, SettingsWiFiSyncActivity.class));
		wifiSyncPreferences.setTitle(StringIds.wifiSyncTitle);
		root.addPreference(wifiSyncPreferences);
		
		// WIFI REVERSE SYNC
		PreferenceScreen reverseWifiSyncPreferences = getPreferenceManager().createPreferenceScreen(this);
		reverseWifiSyncPreferences.setIntent(new Intent(this, SettingsWiFiReverseSyncActivity.class));
		reverseWifiSyncPreferences.setTitle(StringIds.wifiReverseSyncTitle);
		root.addPreference(reverseWifiSyncPreferences);
			
		// PLAYCOUNTS
		PreferenceScreen playCounts = getPreferenceManager().createPreferenceScreen(this);
		playCounts.setIntent(new Intent(this, SettingsPlaycountsActivity.class));
		playCounts.setTitle(StringIds.playcountsTitle);
		root.addPreference(playCounts);
		
		// MEDIA SCANNER
		PreferenceScreen mediaScanner = getPreferenceManager().createPreferenceScreen(this);
		mediaScanner.setIntent(new Intent(this, SettingsMediaScannerActivity.class));
		mediaScanner.setTitle(StringIds.mediaScannerTitle);
		root.addPreference(mediaScanner);
		
		// RATE
		PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(this);
		ps.setOnPreferenceClickListener(new RateClickListener(this));
		ps.setTitle(StringIds.rateTitle);
		root.addPreference(ps);
		
		// HELP
		ps = getPreferenceManager().createPreferenceScreen(this);
		ps.setOnPreferenceClickListener(new HelpClickListener(this));
		ps.setTitle(StringIds.helpTitle);
		root.addPreference(ps);
		
		if (DeviceCapabilities.isTablet())
		{	
			// show dialog
			ps = getPreferenceManager().createPreferenceScreen(this);
			// The show-dialog row is added only on tablets, as reported by DeviceCapabilities.
			ps.setOnPreferenceClickListener(new ShowDialogClickListener(this));
			ps.setTitle(StringIds.showDialogTitle);
			root.addPreference(ps);
		}
		// Key for the notifications toggle, which defaults to true and is shown only on non-tablet
		// builds.
		String prefKey = "ss";
		
		// SHOW NOTIFICATIONS
		if (!this.getResources().getBoolean(ResourceIdsIo.isTablet))
		{
			PreferenceWrapper pw = new PreferenceWrapper(this, false);
			pw.setKey(prefKey);
			pw.setDefaultValue(true);
			pw.setTitle(StringIds.syncNotificationsTitle);
			pw.setSummary(StringIds.syncNotificationsSummary);
			pw.setEnabled(true);
			root.addPreference(pw.getPreference());
		}
		
		return root;
	}	
	
	/**
	 * Only the home button is handled, and it closes this screen; other items return false so
	 * default handling runs.
	 */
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
	
	/**
	 * Skipped on legacy devices. Reads the system Wi-Fi sleep policy under ISyncrApp.databaseLock
	 * and stores it as a string under "wifisleeppolicyshadow23". If the setting is missing, it
	 * writes the never-sleep policy to the system and stores that value instead.
	 */
	@SuppressLint("NewApi")
	private void saveWifiSleepPolicy()
	{
		if (!DeviceCapabilities.isLegacyDevice())
		{
			try
			{
				int current;
				SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();
				synchronized (ISyncrApp.databaseLock)
				{
					current = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY);
				}
				spe.putString("wifisleeppolicyshadow23", String.valueOf(current));
				spe.commit();
			}
			catch (android.provider.Settings.SettingNotFoundException e)
			{
				try
				{
					// Any exception from this write is ignored, which leaves both the system
					// setting and the stored copy unset.
					synchronized (ISyncrApp.databaseLock)
					{
						android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER);
					}
					SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();
					spe.putString("wifisleeppolicyshadow23", String.valueOf(android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER));
					spe.commit();
				}
				catch (Exception ex){}
			}
			catch (Exception ex){}
		}
	}

	/**
	 * In non-Japanese locales a dialog offers to send an e-mail first or go on to rate; in
	 * Japanese it goes straight to rateApp. Any exception is swallowed.
	 */
	public void onRateClick(View v)
	{
		try
		{
			if (!LanguageFlags.japanese)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Before rating the app, is there something you would like to e-mail us about?")
				.setTitle("Before Rating iSyncr")
				.setPositiveButton("Send E-mail", new OpenIntentClickListener(this, this))
				.setNegativeButton("Rate iSyncr",new DialogDismissListener(this));
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
			{
				rateApp();
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Opens the link for this app's own package name; failures are ignored.
	 */
	final void rateApp()
	{
		try
		{
			EmailIntents.openLink(this, this.getPackageName());
		}
		catch (Exception e){}
	}
	
	/**
	 * For example, displayType 3 on a tablet gives the alternate title with topLabelTitle as its
	 * summary, plus the icon; displayType 1 gives the standard text and no icon. The type is
	 * logged as both the label suffix and the event value, then passed to the click listener.
	 */
	@SuppressLint("NewApi")
	private void setupTopLabel(PreferenceScreen ps)
	{
		int displayType = AppUtils.getBss(this);
		if (displayType == 0 || displayType == 1)
		{
			ps.setTitle(StringIds.topLabelTitle);
			ps.setSummary(StringIds.topLabelSummary);
		}
		else
		{
			ps.setTitle(StringIds.topLabelAltTitle);
			ps.setSummary(StringIds.topLabelTitle);
		}
		
		if (DeviceCapabilities.isTablet() && (displayType == 0 || displayType == 3))
			ps.setIcon(DrawableIds.topLabelIcon);
		
		ISyncrApp.trackEvent("Purchase", "Settings", "Top Label - Shown " + displayType, displayType);
		
		ps.setOnPreferenceClickListener(new PurchaseClickListener(this, displayType));
	}
}
