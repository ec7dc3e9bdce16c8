/*
 * Builds the reverse-sync settings screen: a master switch for the Amazon folder sync with a
 * folder name and a delete option under it, plus photo and video switches, each with its own
 * delete option. onSharedPreferenceChanged validates the folder name. It also asks for
 * confirmation, through the dialog built in onCreateDialog, when Amazon deletion is switched on.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.actionbarsherlock.view.MenuItem;
import com.valrezo.tools.FileNames;
import com.valrezo.tools.ui.PreferenceWrapper;

public class SettingsWiFiReverseSyncActivity extends BaseSherlockPreferenceActivity implements OnSharedPreferenceChangeListener
{
	/**
	 * Set from the display width in onCreate before setupPreferences, since each PreferenceWrapper
	 * receives it.
	 */
	private boolean wideLayout = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.initActivity(savedInstanceState, StringIds.reverseSyncTitle);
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
		// The listener is active only while the activity is resumed; changes made while it is
		// paused are not handled here.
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
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(root);
		// Rows added before an exception stay on the already attached root; the exception itself
		// is dropped.
		try
		{
			addPreferences(root);
		}
		catch (Exception e)
		{
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			if (key.equals("amazonFolderName"))
			{
				String strTest = AppUtils.getAmazonFolderName(this);
				String strValid = FileNames.pathNameOrEmpty(strTest);
				// If pathNameOrEmpty alters the name, setText stores the sanitized text, which
				// fires this listener again with a valid name. A name equal to either sync folder
				// name (ignoring case), or an empty one, is replaced by the last stored name, and
				// the activity restarts so the field shows it.
				if (strValid.equals(strTest) == false)
				{
					// invalid name, replace it with the sanitized one
					EditTextPreference etp = (EditTextPreference) findPreference(key);
					etp.setText(strValid);
				}
				else if (strValid.equalsIgnoreCase(AppUtils.getSyncrFolderName(this))
						|| strValid.equalsIgnoreCase(AppUtils.getSyncrFolderName3(this)) || strValid.equals(""))
				{
					AppUtils.setAmazonFolderName(AppUtils.getLastAmazonFolderName(this), this);
					this.finish();
					startActivity(this.getIntent());
				}
			}
			else if (key.equals("deleteAmazonKey"))
			{
				// The confirmation dialog opens only when deletion has just been switched on;
				// switching it off needs none.
				boolean showDialog = (AppUtils.isDeleteAmazon(this));
				if (showDialog)
				{
					showDialog(DELETE_AMAZON_DIALOG);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	@SuppressWarnings("deprecation")
	private void addPreferences(PreferenceScreen root)
	{
		// Reverse sync preference screen
		PreferenceWrapper pw = new PreferenceWrapper(this, wideLayout);
		pw.setKey("syncAmazonChecked");
		pw.setTitle(StringIds.syncAmazonTitle);
		pw.setSummary(StringIds.syncAmazonSummary);

		root.addPreference(pw.getPreference());

		try
		{
			EditTextPreference etp = new EditTextPreference(this);
			etp.setDialogTitle(StringIds.amazonFolderDialogTitle);
			etp.setKey("amazonFolderName");
			// Each dependent row is attached to root before setDependency and after the row whose
			// key it names, so that key can be resolved; its own try keeps a failure here from
			// stopping the rows after it.
			root.addPreference(etp);
			etp.setDependency("syncAmazonChecked");
			etp.setTitle(StringIds.amazonFolderTitle);
			etp.setSummary(StringIds.amazonFolderSummary);
		}
		catch (Exception ex)
		{
		}

		try
		{
			pw = new PreferenceWrapper(this, wideLayout);
			pw.setKey("deleteAmazonKey");
			root.addPreference(pw.getPreference());
			pw.setDependency("syncAmazonChecked");
			pw.setTitle(StringIds.deleteAmazonTitle);
			pw.setSummary(StringIds.deleteAmazonSummary);
		}
		catch (Exception ex)
		{
		}

		// Photos and videos follow the same pattern: a switch, then a delete row made dependent on
		// that switch's key.
		pw = new PreferenceWrapper(this, wideLayout);
		pw.setKey("reversesyncphotos");
		pw.setTitle(StringIds.reverseSyncPhotosTitle);
		pw.setSummary(StringIds.reverseSyncPhotosSummary);
		root.addPreference(pw.getPreference());

		try
		{
			pw = new PreferenceWrapper(this, wideLayout);
			pw.setKey("deletephotos");
			root.addPreference(pw.getPreference());
			pw.setDependency("reversesyncphotos");
			pw.setTitle(StringIds.deletePhotosTitle);
			pw.setSummary(StringIds.deletePhotosSummary);
		}
		catch (Exception ex)
		{
		}

		pw = new PreferenceWrapper(this, wideLayout);
		pw.setKey("reversesyncvideos");
		pw.setTitle(StringIds.reverseSyncVideosTitle);
		pw.setSummary(StringIds.reverseSyncVideosSummary);
		root.addPreference(pw.getPreference());

		try
		{
			pw = new PreferenceWrapper(this, wideLayout);
			pw.setKey("deletevideos");
			root.addPreference(pw.getPreference());
			pw.setDependency("reversesyncvideos");
			pw.setTitle(StringIds.deleteVideosTitle);
			pw.setSummary(StringIds.deleteVideosSummary);
		}
		catch (Exception ex)
		{
		}

	}

	private final static int DELETE_AMAZON_DIALOG = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		// OK is the positive button and Cancel the negative one, each with its own listener; an
		// exception or any other id yields null.
		case DELETE_AMAZON_DIALOG:
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(StringIds.deleteAmazonWarningMessage)).setTitle(getString(StringIds.deleteAmazonWarningTitle))
						.setPositiveButton(getString(android.R.string.ok), new ReverseSyncCancelListener(this))
						.setNegativeButton(getString(android.R.string.cancel), new ReverseSyncConfirmListener(this));

				return builder.create();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}
}
