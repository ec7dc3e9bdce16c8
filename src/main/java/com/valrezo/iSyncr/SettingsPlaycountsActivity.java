/*
 * Builds the play-count settings list in code on every resume and chains the rows through
 * dependencies. enableRocket controls playcountenabled, which controls the sensitivity slider and
 * esc, and esc in turn controls skipthresholdkey. Rows are enabled only when the mount device
 * allows automount, and the enableRocket row exists only when ExternalStorage.sdkVersion is at
 * least 7. If a fixed player package is not installed, enableRocket is forced off while building
 * and again after the screen is set.
 */
package com.valrezo.iSyncr;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.Display;

import com.actionbarsherlock.view.MenuItem;
import com.valrezo.automount.DeviceDetector;
import com.valrezo.automount.MountDevice;
import com.valrezo.tools.AppLauncher;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.ui.PreferenceWrapper;

public class SettingsPlaycountsActivity extends BaseSherlockPreferenceActivity
{
	private MountDevice automountManager = null;
	/**
	 * Set to false when the display is under 720 wide at creation.
	 */
	boolean wideLayout = true;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.initLayout(savedInstanceState, StringIds.playcountsTitle);
		DisplayMetrics metrics = new DisplayMetrics();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		
		if (width < 720)
			this.wideLayout = false;
		
        this.automountManager = DeviceDetector.getDevice();
    }
	
	protected void onResume()
	{
		super.onResume();
		setPreferenceScreen(buildPreferenceScreen());
        try
        {
        	// When enableRocket was not added, findPreference has nothing to return, and any
        	// resulting exception is ignored.
        	PreferenceWrapper playcountCheckbox = new PreferenceWrapper(findPreference("enableRocket"), this.wideLayout);
        	boolean anoacInstalled = isAnotherPlayerInstalled();
        	// This only unchecks the row and never checks it, so with the player installed the
        	// user's choice stays.
        	if (!anoacInstalled)
        		playcountCheckbox.setChecked(anoacInstalled);
        }
        catch (Exception e){}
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
		
		SeekPreference ps = null;
		boolean automountAllowed = this.automountManager.isAutoMountAllowed();
		
		boolean anoacInstalled = isAnotherPlayerInstalled();
		
		// Compared as a float, so any sdkVersion from 7.0 upward adds the enableRocket row.
		boolean canUseRocket = ExternalStorage.sdkVersion >= 7.0F;
		
		if (canUseRocket)
		{
			pw = new PreferenceWrapper(this, this.wideLayout);
			pw.setKey("enableRocket");
			pw.setTitle(StringIds.rocketTitle);
			pw.setSummary(StringIds.rocketSummary);
			pw.setEnabled(automountAllowed);
			pw.setDisableDependents(true);
			pw.setChangeListener(new PlaycountChangeListener(this));
			root.addPreference(pw.getPreference());
			
			if (!anoacInstalled)
				pw.setChecked(anoacInstalled);
		}
		
		try
		{
			pw = new PreferenceWrapper(this, this.wideLayout);
			pw.setKey("playcountenabled");
			pw.setTitle(StringIds.playcountEnabledTitle);
			pw.setSummary(StringIds.playcountEnabledSummary);
			pw.setEnabled(automountAllowed);
			root.addPreference(pw.getPreference());
			
			// The dependency is set after addPreference, so the key is looked up at once. It is
			// set only when enableRocket exists, because otherwise there is nothing to depend on.
			if (canUseRocket)
				pw.setDependency("enableRocket");
		}
		catch (IllegalStateException e){}
		catch (Exception e){}
		
		//PLAYCOUNT SENSE SETTING
		try
		{
			// Single scale, so the slider label shows the raw percentage.
			ps = new SeekPreference(this, null, false);
			root.addPreference(ps);
			ps.setKey("playcountsense2");
			ps.setTitle(StringIds.playcountSenseTitle);
			ps.setSummary(StringIds.playcountSenseSummary);
			ps.setEnabled(automountAllowed);
			// Each block catches its own exceptions, so one failing row does not stop the rest of
			// the list.
			ps.setDependency("playcountenabled");
		}
		catch (IllegalStateException e){}
		catch (Exception e){}
		
		try
		{
			// USE GLOBAL PLAYCOUNT SETTING
			pw = new PreferenceWrapper(this, this.wideLayout);
			pw.setKey("esc");
			pw.setDefaultValue(true);
			pw.setTitle(StringIds.globalPlaycountTitle);
			pw.setEnabled(automountAllowed);
			root.addPreference(pw.getPreference());
			pw.setDependency("playcountenabled");
		}
		catch (IllegalStateException e){}
		catch (Exception e){}
		
		try
		{
			// USE SKIP THRESHOLD
			pw = new PreferenceWrapper(this, this.wideLayout);
			pw.setKey("skipthresholdkey");
			pw.setDefaultValue(true);
			pw.setTitle(StringIds.skipThresholdTitle);
			pw.setSummary(StringIds.skipThresholdSummary);
			pw.setEnabled(automountAllowed);
			root.addPreference(pw.getPreference());
			// Makes the skip-threshold row depend on esc, the last link of the chain.
			pw.setDependency("esc");
		}
		catch (IllegalStateException e){}
		catch (Exception e){}
				
		return root;
	}
	
	/**
	 * Looks up a fixed package name through AppLauncher; the result decides whether enableRocket
	 * may stay checked.
	 */
	final boolean isAnotherPlayerInstalled()
	{
		return AppLauncher.isAppInstalled(this, "com.valrezo.AnotherMusicPlayer", false);
	}
	
	/**
	 * Opens the link for the given package; failures are ignored.
	 */
	final void rateApp(String pkg)
	{
		try
		{
			EmailIntents.openLink(this, pkg);
		}
		catch (Exception e){}
	}
}
