/*
 * Builds the Wi-Fi sync settings screen from a storage scan and validates folder names as they
 * change. setupPreferences scans storage once. addSyncPreferences then adds rows whose keys depend
 * on how many storage paths the scan finds and whether it is valid, and addManualHostPreferences
 * adds a removal row when manual hosts exist. onSharedPreferenceChanged rescans storage on every
 * change and shows warning dialogs when a removal option is turned on. For accepted folder names
 * it records them in a SettingsStore and flags a folder transfer.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.util.Log;
import android.view.WindowManager;

import com.actionbarsherlock.view.MenuItem;
import com.valrezo.iSyncr.WiFi.RemoveManualHostPreference;
import com.valrezo.iSyncr.WiFi.SettingsStore;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.FileNames;
import com.valrezo.tools.ScanResult;
import com.valrezo.tools.ui.PreferenceWrapper;

public class SettingsWiFiSyncActivity extends BaseSherlockPreferenceActivity implements OnSharedPreferenceChangeListener
{
	/**
	 * Chosen from the display width (720 pixels or more) before setupPreferences, because each
	 * PreferenceWrapper is created with it.
	 */
	private boolean wideLayout = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.initActivity(savedInstanceState, StringIds.wifiSyncTitle);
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
		// Registered only while resumed, so changes made while the screen is paused are not
		// handled here.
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
		// The root is attached first; if scanning or building throws, the rows already added stay
		// and the failure is logged.
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(root);

		try
		{
			ScanResult sr = StorageConfig.scanStorage(this);
			addSyncPreferences(root, sr);

			// manually added hosts
			addManualHostPreferences(root);
		}
		catch (Exception e)
		{
			Log.e("SettingsWiFiSync", "Failed to set up preferences", e);
		}
	}

	@SuppressWarnings("deprecation")
	private void addSyncPreferences(PreferenceScreen root, ScanResult sr)
	{
		PreferenceWrapper pw;
		EditTextPreference etp;

		// sync only checked
		pw = new PreferenceWrapper(this, wideLayout);
		pw.setKey("syncOnlyChecked");
		pw.setTitle(StringIds.syncOnlyCheckedTitle);
		pw.setSummary(StringIds.syncOnlyCheckedSummary);
		root.addPreference(pw.getPreference());

		// With at most one storage path, only one switch and one folder row appear: keys ending in
		// 2 when the scan is valid, keys ending in 3 otherwise. With more paths, both pairs
		// appear, with titles that tell them apart.
		if (sr.paths.length <= 1)
		{
			if (sr.valid)
			{
				pw = new PreferenceWrapper(this, wideLayout);
				pw.setDefaultValue(false);
				pw.setKey("removepreviouslysunk2");
				pw.setTitle(StringIds.removePreviouslySyncedTitle);
				pw.setSummary(StringIds.removePreviouslySyncedSummary);
				root.addPreference(pw.getPreference());

				etp = new EditTextPreference(this);
				etp.setDialogTitle(StringIds.syncFolderDialogTitle);
				etp.setKey("syncrFolderName2");
				etp.setTitle(StringIds.syncFolderTitle);
				etp.setSummary(StringIds.syncFolderSummary);
				// The filter acts on text as it is typed, before the value is saved and checked in
				// onSharedPreferenceChanged.
				etp.getEditText().setFilters(new InputFilter[]
				{ new SyncSlashFilterA(this) });
				root.addPreference(etp);
			}
			else
			{
				pw = new PreferenceWrapper(this, wideLayout);
				pw.setDefaultValue(false);
				pw.setKey("removepreviouslysunk3");
				pw.setTitle(StringIds.removePreviouslySyncedTitle);
				pw.setSummary(StringIds.removePreviouslySyncedSummary);
				root.addPreference(pw.getPreference());

				etp = new EditTextPreference(this);
				etp.setDialogTitle(StringIds.syncFolderDialogTitle);
				etp.setKey("syncrFolderName3");
				etp.setTitle(StringIds.syncFolderTitle);
				etp.setSummary(StringIds.syncFolderSummary);
				etp.getEditText().setFilters(new InputFilter[]
				{ new SyncSlashFilterB(this) });
				root.addPreference(etp);
			}
		}
		else
		{
			pw = new PreferenceWrapper(this, wideLayout);
			pw.setDefaultValue(false);
			pw.setKey("removepreviouslysunk2");
			pw.setTitle(StringIds.removePreviouslySynced2Title);
			pw.setSummary(StringIds.removePreviouslySyncedSummary);
			root.addPreference(pw.getPreference());

			pw = new PreferenceWrapper(this, wideLayout);
			pw.setDefaultValue(false);
			pw.setKey("removepreviouslysunk3");
			pw.setTitle(StringIds.removePreviouslySynced3Title);
			pw.setSummary(StringIds.removePreviouslySyncedSummary);
			root.addPreference(pw.getPreference());

			etp = new EditTextPreference(this);
			etp.setDialogTitle(StringIds.syncFolderDialogTitle);
			etp.setKey("syncrFolderName2");
			etp.setTitle(StringIds.syncFolder2Title);
			etp.setSummary(StringIds.syncFolderSummary);
			etp.getEditText().setFilters(new InputFilter[]
			{ new SyncSlashFilterC(this) });
			root.addPreference(etp);

			etp = new EditTextPreference(this);
			etp.setDialogTitle(StringIds.syncFolderDialogTitle);
			etp.setKey("syncrFolderName3");
			etp.setTitle(StringIds.syncFolder3Title);
			etp.setSummary(StringIds.syncFolderSummary);

			// The second folder row defaults to the secondary storage path once the app is
			// initialized, and to "syncr" before that.
			if (ISyncrApp.initialized)
			{
				String default2 = ExternalStorage.getSecondaryPath(this, null);

				etp.setDefaultValue(default2);
			}
			else
			{
				etp.setDefaultValue("syncr");
			}

			etp.setOnPreferenceChangeListener(new SdCardReadOnlyChangeListener(this));

			// The filter is installed only before initialization, the same condition under which
			// onSharedPreferenceChanged validates syncrFolderName3.
			if (ISyncrApp.initialized == false)
			{
				etp.getEditText().setFilters(new InputFilter[]
				{ new SyncSlashFilterD(this) });
			}

			root.addPreference(etp);
		}

		try
		{
			// The seek row is added before its default and key are set; any exception while
			// setting it up is ignored, leaving the earlier rows intact.
			SeekPreference sp = new SeekPreference(this, null, true);
			root.addPreference(sp);
			sp.setDefaultValue(20);
			sp.setKey("delayi");
			sp.setTitle(StringIds.delayTitle);
			sp.setSummary(StringIds.delaySummary);
		}
		catch (IllegalStateException ex)
		{
			// no need to report this
		}
		catch (Exception ex)
		{
			// the rest of the screen still works without this preference
		}
	}

	@SuppressWarnings("deprecation")
	private void addManualHostPreferences(PreferenceScreen root)
	{
		// The category and its single removal row are added only when at least one manual host is
		// stored; the category is attached to root before the row is placed in it.
		if (AppUtils.getManualHostInfos(this).size() > 0)
		{
			PreferenceCategory category = new PreferenceCategory(this);
			category.setTitle(StringIds.manualHostsCategoryTitle);
			root.addPreference(category);

			RemoveManualHostPreference p1 = new RemoveManualHostPreference(this, null);
			p1.setKey("syncAmazonChecked");
			p1.setTitle(StringIds.removeManualHostTitle);
			p1.setSummary(StringIds.removeManualHostSummary);
			category.addPreference(p1);
		}
	}

	private final static int REMOVE_PREVIOUSLY_SUNK_DIALOG = 0;

	private final static int SYNC_SD_CARD_DIALOG = 1;

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		boolean showIt = false;
		// Id 0 sets showIt and falls through into the id 1 case, so both ids build the same dialog
		// and differ only in the flag given to SyncModeRevertListener.
		switch (id)
		{
		case REMOVE_PREVIOUSLY_SUNK_DIALOG:
			showIt = true;
		case SYNC_SD_CARD_DIALOG:
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(StringIds.removePreviouslySyncedWarningMessage).setTitle(StringIds.removePreviouslySyncedWarningTitle)
						.setPositiveButton(getString(android.R.string.ok), new SyncCancelListener(this))
						.setNegativeButton(getString(android.R.string.cancel), new SyncModeRevertListener(this, showIt));

				return builder.create();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// The scan runs for every key, outside the try; its valid, ready, title and summary fields
		// steer the folder branches below.
		ScanResult sr = StorageConfig.scanStorage(this);

		try
		{
			if (key.equals("removepreviouslysunk2"))
			{
				// Each removal switch opens its warning only when it has just been turned on: key
				// 2 opens dialog 0 and key 3 opens dialog 1.
				boolean showDialog = AppUtils.isRemovePreviouslySunk2(this);
				if (showDialog)
				{
					showDialog(REMOVE_PREVIOUSLY_SUNK_DIALOG);
				}
			}
			else if (key.equals("removepreviouslysunk3"))
			{
				boolean showDialog = AppUtils.isRemovePreviouslySunk3(this);
				if (showDialog)
				{
					showDialog(SYNC_SD_CARD_DIALOG);
				}
			}

			else if (key.equals("defaultdrivekey"))
			{
				String drive = sharedPreferences.getString("defaultdrivekey", "");
				AppUtils.saveDefaultPath(this, drive.equals(AppUtils.DRIVE_LABELS[1]));
			}
			else if (key.equals("syncrFolderName2"))
			{
				String strTest = AppUtils.getSyncrFolderName(this);
				String strValid = FileNames.fileNameOrEmpty(strTest);
				// If fileNameOrEmpty alters the name, setText saves the sanitized text and this
				// listener runs again with it. A name equal to the Amazon folder name (ignoring
				// case), or empty, is reset to the last stored name, and the activity restarts;
				// with an Amazon folder "amazon", entering "Amazon" is reset. Otherwise, when the
				// scan is valid, the name goes into a SettingsStore keyed by sr.title and a
				// transfer is flagged.
				if (strValid.equals(strTest) == false)
				{
					// invalid name, replace it with the sanitized one
					EditTextPreference etp = (EditTextPreference) findPreference(key);
					etp.setText(strValid);
				}
				else if (strValid.equalsIgnoreCase(AppUtils.getAmazonFolderName(this)) || strValid.equals(""))
				{
					AppUtils.setSyncrFolderName2(AppUtils.getLastSyncrFolderName2(this), this);
					this.finish();
					startActivity(this.getIntent());
				}
				else if (sr.valid)
				{
					SettingsStore store2 = new SettingsStore(this, sr.title);
					store2.setSyncFolderName(this, strValid);
					AppUtils.setSyncFolderTransferRequired2(this, true);
				}
			}
			else if (key.equals("syncrFolderName3") && (ISyncrApp.initialized == false))
			{
				// Handled only before the app is initialized; this mirrors the branch above but
				// requires sr.ready and keys the SettingsStore by sr.summary instead.
				String strTest = AppUtils.getSyncrFolderName3(this);
				String strValid = FileNames.fileNameOrEmpty(strTest);
				if (strValid.equals(strTest) == false)
				{
					// invalid name, replace it with the sanitized one
					EditTextPreference etp = (EditTextPreference) findPreference(key);
					etp.setText(strValid);
				}
				else if (strValid.equalsIgnoreCase(AppUtils.getAmazonFolderName(this)) || strValid.equals(""))
				{
					AppUtils.setSyncrFolderName3(AppUtils.getLastSyncrFolderName3(this), this);
					this.finish();
					startActivity(this.getIntent());
				}
				else if (sr.ready)
				{
					SettingsStore store2 = new SettingsStore(this, sr.summary);
					store2.setSyncFolderName(this, strValid);
					AppUtils.setSyncFolderTransferRequired3(this, true);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("SettingsWiFiSync", "Failed to handle preference change: " + key, ex);
		}
	}
}
