/*
 * Builds the Wi-Fi policy settings screen in code and reacts to the shared-preference keys it
 * writes. onCreate sets a layout-width flag. setupPreferences then creates the root screen, and
 * addPreferences fills it with an optional default-drive list, either a shortcut to the system
 * Wi-Fi settings or a sleep-policy list, the sync interval and time, and three more options. While
 * the activity is resumed, onSharedPreferenceChanged turns key changes into side effects. These
 * include writing the system sleep policy, rescheduling sync alarms and showing the warning dialog
 * that onCreateDialog builds.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.WindowManager;

import com.actionbarsherlock.view.MenuItem;
import com.valrezo.iSyncr.WiFi.SyncAlarmScheduler;
import com.valrezo.iSyncr.WiFi.TimePickerPreference;
import com.valrezo.tools.DeviceCapabilities;
import com.valrezo.tools.FileNames;
import com.valrezo.tools.ScanResult;
import com.valrezo.tools.ui.PreferenceWrapper;

public class SettingsWiFiPoliciesActivity extends BaseSherlockPreferenceActivity implements OnSharedPreferenceChangeListener
{
	/**
	 * True when the default display is at least 720 pixels wide; it is handed to every
	 * PreferenceWrapper, so onCreate sets it before setupPreferences runs.
	 */
	private boolean wideLayout = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.initActivity(savedInstanceState, StringIds.wifiPoliciesTitle);
		WindowManager wm = getWindow().getWindowManager();
		if (wm.getDefaultDisplay().getWidth() >= 720)
			wideLayout = true;
		else
			wideLayout = false;

		setupPreferences();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The listener is registered only between onResume and onPause, so values changed while
		// the screen is paused are not acted on here.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		ISyncrApp.trackObject(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		// Only the action-bar home item is handled, by closing the screen; any other item returns
		// false.
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			handled = true;
			break;
		}
		return handled;
	}

	@SuppressWarnings("deprecation")
	private void setupPreferences()
	{
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		// The empty root is attached before it is filled, so if addPreferences throws, the rows
		// added up to that point stay visible and the exception is dropped.
		setPreferenceScreen(root);

		try
		{
			addPreferences(root);
		}
		catch (Exception e)
		{
		}
	}

	@SuppressWarnings("deprecation")
	private void addPreferences(PreferenceScreen root)
	{
		// The storage scan decides whether the default-drive list appears, and it is also passed
		// to the app status update.
		ScanResult sr = StorageConfig.scanStorage(this);
		ISyncrApp.updateStatus(this, sr);

		// The drive choice is offered only when the scan finds more than one storage path; stored
		// values come from DRIVE_LABELS, and onSharedPreferenceChanged compares the choice with
		// DRIVE_LABELS[1].
		if (sr.paths.length > 1)
		{
			ListPreference p = new ListPreference(this);
			p.setEntries(AppUtils.getDriveLabels(this));
			p.setEntryValues(AppUtils.DRIVE_LABELS);
			p.setDialogTitle(StringIds.defaultDriveDialogTitle);
			p.setKey("defaultdrivekey");
			p.setTitle(StringIds.defaultDriveTitle);
			p.setSummary(StringIds.defaultDriveSummary);
			root.addPreference(p);
		}

		// When DeviceCapabilities reports support, the row only opens the system Wi-Fi settings
		// through its intent and stores nothing; otherwise a list stored under
		// wifisleeppolicyshadow23 is shown, and its changes are written to the system setting in
		// onSharedPreferenceChanged.
		if (DeviceCapabilities.isSupported())
		{
			// WiFi settings
			PreferenceScreen wifiScreen = getPreferenceManager().createPreferenceScreen(this);
			wifiScreen.setIntent(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			wifiScreen.setTitle(StringIds.wifiSleepPolicyDialogTitle);
			wifiScreen.setSummary(StringIds.wifiSettingsSummary);
			root.addPreference(wifiScreen);
		}
		else
		{
			// Wi-Fi sleep policy
			ListPreference p = new ListPreference(this);
			p.setEntries(AppUtils.getScreenPolicyLabels(this));
			p.setEntryValues(AppUtils.SCREEN_POLICY_VALUES);
			p.setDialogTitle(StringIds.wifiSleepPolicyDialogTitle);
			p.setKey("wifisleeppolicyshadow23");
			p.setTitle(StringIds.wifiSleepPolicyTitle);
			p.setSummary(StringIds.wifiSleepPolicySummary);
			p.setOnPreferenceClickListener(new WifiSettingsClickListener(this));
			root.addPreference(p);
		}

		// Sync transfer interval
		ListPreference p = new ListPreference(this);
		p.setEntries(AppUtils.getIntervalLabels(this));
		p.setEntryValues(AppUtils.SYNC_INTERVAL_LABELS);
		p.setDialogTitle(StringIds.syncIntervalDialogTitle);
		p.setKey("synchronizationInterval");
		p.setTitle(StringIds.syncIntervalTitle);
		p.setSummary(StringIds.syncIntervalSummary);
		root.addPreference(p);

		// Transfer time of day
		TimePickerPreference tp = new TimePickerPreference(this, null);
		tp.setDialogTitle(StringIds.syncTimeDialogTitle);
		tp.setKey("synchronizationtime");
		tp.setTitle(StringIds.syncTimeTitle);
		tp.setSummary(StringIds.syncTimeSummary);
		// 86400000 ms is 24 × 60 × 60 × 1000, one day; the time-of-day picker is enabled only for
		// a daily interval, and onSharedPreferenceChanged repeats this check whenever the interval
		// changes.
		if (AppUtils.getSyncIntervalMillis(this) == 86400000L)
		{
			tp.setEnabled(true);
		}
		else
		{
			tp.setEnabled(false);
		}

		root.addPreference(tp);

		// Be aggressive
		ListPreference aggressivePreference = new ListPreference(this);
		// Entries and values share one array, so the stored value is the shown label itself.
		aggressivePreference.setEntries(AppUtils.AGGRESSIVE_LABELS);
		aggressivePreference.setEntryValues(AppUtils.AGGRESSIVE_LABELS);
		aggressivePreference.setDialogTitle(StringIds.aggressiveDialogTitle);
		aggressivePreference.setKey("beaggressive");
		aggressivePreference.setTitle(StringIds.aggressiveTitle);
		aggressivePreference.setSummary(StringIds.aggressiveSummary);
		root.addPreference(aggressivePreference);

		PreferenceWrapper pw = new PreferenceWrapper(this, wideLayout);
		// kso defaults to false; the notifications switch below defaults to true, and turning it
		// off brings up the warning dialog.
		pw.setDefaultValue(false);
		pw.setKey("kso");
		pw.setTitle(StringIds.ksoTitle);
		pw.setSummary(StringIds.ksoSummary);
		root.addPreference(pw.getPreference());

		// Show notifications

		pw = new PreferenceWrapper(this, wideLayout);
		pw.setDefaultValue(true);
		pw.setKey("wifi_notifications_key");
		pw.setTitle(StringIds.wifiNotificationsTitle);
		pw.setSummary(StringIds.wifiNotificationsSummary);
		root.addPreference(pw.getPreference());
	}

	/**
	 * Every branch runs inside one try, so any failure, such as a non-numeric sleep-policy value
	 * reaching Integer.valueOf, is ignored.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			if (key.equals("wifisleeppolicyshadow23"))
			{
				ContentResolver contentResolver = getContentResolver();
				// The stored value defaults to "3" and is written to
				// Settings.System.WIFI_SLEEP_POLICY as an integer only when it differs from "3";
				// the write is serialized with other code synchronizing on ISyncrApp.databaseLock.
				String sindex = sharedPreferences.getString("wifisleeppolicyshadow23", "3");

				if (sindex.equals("3") == false)
				{
					synchronized (ISyncrApp.databaseLock)
					{
						Settings.System.putInt(contentResolver, Settings.System.WIFI_SLEEP_POLICY, Integer.valueOf(sindex));
					}
				}
			}
			else if (key.equals("synchronizationInterval"))
			{
				// The alarm is rescheduled first, then the time picker's enabled state is brought
				// in line with the new interval.
				SyncAlarmScheduler.scheduleSync(this);
				Preference p = getPreferenceManager().findPreference("synchronizationtime");

				if (AppUtils.getSyncIntervalMillis(this) == 86400000L)
				{
					p.setEnabled(true);
				}
				else
				{
					p.setEnabled(false);
				}
			}
			else if (key.equals("synchronizationtime"))
			{
				SyncAlarmScheduler.scheduleSync(this);
			}
			else if (key.equals("amazonFolderName"))
			{
				String strTest = AppUtils.getAmazonFolderName(this);
				String strValid = FileNames.pathNameOrEmpty(strTest);
				// If pathNameOrEmpty alters the name, setText saves the sanitized text, so this
				// listener fires again and the second pass sees a matching name. A valid name that
				// equals either sync folder name (ignoring case), or is empty, is reset to the
				// last stored name, and the activity restarts so the row shows it. For example,
				// "MUSIC" is reset when a sync folder is named "music".
				if (strValid.equals(strTest) == false)
				{
					// invalid name, replace it with the sanitized one
					EditTextPreference etp = (EditTextPreference) findPreference(key);
					etp.setText(strValid);
				}
				else if (strValid.equalsIgnoreCase(AppUtils.getSyncrFolderName3(this))
						|| strValid.equalsIgnoreCase(AppUtils.getSyncrFolderName(this)) || strValid.equals(""))
				{
					AppUtils.setAmazonFolderName(AppUtils.getLastAmazonFolderName(this), this);
					this.finish();
					startActivity(this.getIntent());
				}
			}
			else if (key.equals("wifi_notifications_key"))
			{
				// The warning appears only when notifications have just been turned off.
				boolean showDialog = (AppUtils.isWifiNotifications(this) == false);
				if (showDialog)
				{
					showDialog(SAMSUNG_WARNING_DIALOG);
				}
			}
			else if (key.equals("defaultdrivekey"))
			{
				String drive = sharedPreferences.getString("defaultdrivekey", "");
				// saveDefaultPath receives true exactly when the chosen value equals
				// DRIVE_LABELS[1].
				AppUtils.saveDefaultPath(this, drive.equals(AppUtils.DRIVE_LABELS[1]));
			}
		}
		catch (Exception ex)
		{
		}
	}

	private final static int SAMSUNG_WARNING_DIALOG = 3;

	/**
	 * showDialog builds each id once through this method and reuses the dialog afterwards; an
	 * unknown id or a builder failure returns null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case SAMSUNG_WARNING_DIALOG:
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(StringIds.wifiNotificationsWarningMessage).setTitle(StringIds.wifiNotificationsWarningTitle)
						.setNeutralButton(getString(android.R.string.ok), new WifiPoliciesCancelListener(this));
				return builder.create();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}
}
