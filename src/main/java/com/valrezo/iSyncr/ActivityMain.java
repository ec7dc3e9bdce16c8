/*
 * Main screen of the app: a navigation drawer whose rows are indexed like titleIds, and openPage,
 * which turns an index into a fragment in content_frame or, for some indexes, into another
 * activity or a dialog. Background work goes through syncController, a MainScreenController asked
 * to act at create, start and resume and by the SyncStateListener callbacks. WiFi host lists and
 * sync start or stop events are forwarded to the WiFiSyncFragment cached by getSyncFragment. The
 * reset action item is shown only while page 0 is current and menuItemVisible is true.
 */
package com.valrezo.iSyncr;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import com.valrezo.automount.DeviceDetector;
import com.valrezo.automount.MountDevice;
import com.valrezo.iSyncr.WiFi.HostListListener;
import com.valrezo.iSyncr.WiFi.WifiHostFinder;
import com.valrezo.mediaWidget.model.DoubleTwistInfo;
import com.valrezo.mediaWidget.model.PlayerInfo;
import com.valrezo.tools.AppLauncher;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.HashUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends BaseFragmentActivity implements HostListListener, SyncStateListener
{
	/**
	 * Indexed by page number in both the drawer adapter and openPage; index 2 is drawer_header and
	 * index 8 is 0, and openPage returns for both without switching fragments.
	 */
	static Integer[] titleIds = { StringIds.wifi_sync, StringIds.usb_sync, StringIds.drawer_header, StringIds.wifi_log, StringIds.live_playlists, StringIds.playlist_selector, StringIds.select_drive, StringIds.music_player, 0, StringIds.settings, StringIds.help };

	static boolean pendingRestart = false;

	// ActionBar
	public ActionBar actionBar;
	public WiFiSyncFragment syncFragment;

	int startupMode = 3;
	MountDevice mountManager = null;
	private Menu menu;

	ProgressDialogFragment migrationDialog;
	LoadingDialog progressDialog;

	int retryCount = 0;

	/**
	 * Created with this activity at construction, so it exists before onCreate runs; onDestroy
	 * asks it to quit its thread.
	 */
	MainScreenController syncController = new MainScreenController(this);

	/**
	 * Stays -1 until a page is opened, e.g. while the splash fragment is shown; saved under
	 * "state" and reopened from it on recreation.
	 */
	int currentPage = -1;
	private JRTDrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Set when back opens a closed drawer; once set, back with the drawer open finishes the
	 * activity.
	 */
	boolean backPressedOnce = false;
	SyncScheduler autoSyncHelper;

	/**
	 * Registered for MigrationService.broadcastAction in onResume and unregistered in onPause; the
	 * two calls must stay paired, because unregistering a receiver that is not registered throws.
	 */
	private BroadcastReceiver syncReceiver = new SyncStateReceiver(this);
	/**
	 * Second condition for the reset item: setOptionsVisible shows it only if this is true and its
	 * caller passes true.
	 */
	boolean menuItemVisible = false;

	public static void restart(Context context)
	{
		try
		{
			// CLEAR_TOP with NEW_TASK brings up the app's launch activity on a cleared stack; any
			// failure is swallowed.
			Intent restartIntent = AppLauncher.createLaunchIntent(context, context.getPackageName(), Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

			pendingRestart = true;
			context.startActivity(restartIntent);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate so that every view created from here on
		// uses it.
		setTheme(StyleIds.app_theme);
		super.onCreate(savedInstanceState);

		// All setup up to page selection shares one try; an exception is logged and
		// syncController.requestCheckState still runs below.
		try
		{
			setContentView(LayoutIds.activity_main);

			LayoutInflater inflator = LayoutInflater.from(this);
			View customNav = inflator.inflate(LayoutIds.action_bar_custom, null);
			customNav.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

			TextView tv = (TextView)customNav.findViewById(ViewIds.tutorial_link);
			tv.setText(getString(StringIds.tutorial));
			ISyncrApp.applyFont(this, tv);
			tv.setOnClickListener(new TutorialLinkClickListener(this));
			// This custom view is displayed only when setTitleMode(true) enables it, which
			// openPage does for page 1.
			getSupportActionBar().setCustomView(customNav, new ActionBar.LayoutParams(Gravity.RIGHT));

			// drawerLayout can be null when the inflated layout has no drawer; each later use of
			// it and of drawerToggle checks for that.
			drawerLayout = (JRTDrawerLayout)findViewById(ViewIds.drawer_layout);
			drawerList = (ListView)findViewById(ViewIds.drawer_list);

			// setup the drawer
			if (drawerLayout != null)
				drawerLayout.setDrawerShadow(DrawableIds.drawer_shadow, Gravity.START);

			drawerList.setAdapter(new DrawerAdapter(this, LayoutIds.drawer_list_item, titleIds));
			drawerList.setOnItemClickListener(new ActivityItemClickListener(this));

			actionBar = getSupportActionBar();
			if (drawerLayout != null)
			{
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle("");
			actionBar.setIcon(DrawableIds.app_icon);

			if (drawerLayout != null)
			{
				// ActionBarDrawerToggle provides convenient helpers for tying
				// together the
				// prescribed interactions between a top-level sliding drawer
				// and the action bar.
				drawerToggle = new MainDrawerToggle(this, this, drawerLayout, DrawableIds.ic_drawer, StringIds.drawer_open, StringIds.drawer_close);

				// Set the drawer toggle as the DrawerListener
				drawerLayout.setDrawerListener(drawerToggle);
			}

			mountManager = DeviceDetector.getDevice();

			// First launch shows a splash fragment when AppUtils.isUsp is true, leaving
			// currentPage at -1; otherwise it opens the WiFi sync page 0.
			if (savedInstanceState == null)
			{
				if (AppUtils.isUsp(this))
				{
					SplashFragment fragment = new SplashFragment();
					getSupportFragmentManager().beginTransaction().replace(ViewIds.content_frame, fragment).commit();
					setOptionsVisible(true);
				}
				else
				{
					currentPage = 0;
					openPage(currentPage);
					setOptionsVisible(true);
				}
			}
			else
			{
				currentPage = savedInstanceState.getInt("state");
				// -1 means no page was open when state was saved, so the fragments the system
				// restored are left as they are.
				if (currentPage != -1)
				{
					openPage(currentPage);
				}
			}
		}
		catch (Exception e)
		{
			Log2.logException(e);
		}

		syncController.requestCheckState();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("state", currentPage);
	}

	@Override
	public void onBackPressed()
	{
		if (drawerLayout != null)
		{
			// First back with the drawer closed opens it; back with the drawer open finishes the
			// activity once backPressedOnce is set, and otherwise only closes the drawer.
			if (!drawerLayout.isDrawerOpen(drawerList))
			{
				backPressedOnce = true;
				drawerLayout.openDrawer(drawerList);
			}
			else
			{
				if (backPressedOnce)
					finish();
				else
					drawerLayout.closeDrawer(drawerList);
			}
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 100 returning RESULT_OK switches back to the WiFi sync page; any other
		// result goes to the base class.
		if (requestCode == 100 && resultCode == RESULT_OK)
			openPage(0);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Switches to the page at a titleIds index. Pages 2, 6, 7, 8 and 9 are special and never
	 * change currentPage, so e.g. opening the drive selector (6) from page 1 keeps page 1 current
	 * along with its title mode. Pages that end in a fragment replace content_frame, check their
	 * drawer row and close the drawer.
	 */
	protected void openPage(int page)
	{
		// Drops the cached fragment so getSyncFragment looks it up again after the replacement.
		syncFragment = null;
		ArrayList<Integer> specialPages = new ArrayList<Integer>(5);
		specialPages.add(2);
		specialPages.add(6);
		specialPages.add(7);
		specialPages.add(8);
		specialPages.add(9);
		boolean isSpecial = specialPages.contains(page);

		if (!isSpecial)
		{
			currentPage = page;
		}

		// Non-special pages other than 0 hide the reset item; page 0 shows it inside its own case,
		// subject to menuItemVisible.
		if ((!isSpecial) && (page != 0))
		{
			setOptionsVisible(false);
		}

		// Tested against currentPage, not page, so a special page leaves the title mode of the
		// current page in place.
		if (currentPage == 1)
			setTitleMode(true);
		else
			setTitleMode(false);

		final FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = null;

		switch (page)
		{
			case 0:
			{
				String title = getString(titleIds[0]);
				actionBar.setTitle(title);
				fragment = new WiFiSyncFragment();
				setOptionsVisible(true);
			}
				break;
			case 1:
			{
				String title = getString(titleIds[1]);
				actionBar.setTitle(title);
				fragment = new UsbSyncFragment();
			}
				break;
			case 3:
			{
				String title = getString(titleIds[3]);
				actionBar.setTitle(title);
				fragment = new WiFiLogFragment();
			}
				break;
			case 4:
			{
				// Without external storage the live playlist page is not opened and the current
				// fragment stays.
				if (ExternalStorage.isStorageAvailable(false))
				{
					String title = getString(titleIds[4]);
					actionBar.setTitle(title);
					fragment = new PlaylistListFragment();
				}
				else
					return;
			}
				break;
			case 5:
			{
				String title = getString(titleIds[5]);
				actionBar.setTitle(title);
				fragment = new PlaylistSelectorFragment();
			}
				break;
			case 6:
			{
				// Pages 6, 7 and 9 launch something else and return before any fragment
				// transaction or drawer row check, so each closes the drawer itself.
				openDriveSelector();
				if (drawerLayout != null)
					drawerLayout.closeDrawer(drawerList);
				return;
			}
			case 7:
			{
				// On SDK 7 and later a dedicated player package is launched if installed,
				// otherwise a choice dialog appears; older versions go through openPlayer.
				if (ExternalStorage.sdkVersion >= 7.0F)
				{
					if (AppLauncher.isAppInstalled(this, "com.valrezo.AnotherMusicPlayer", false))
					{
						AppLauncher.launchAppWithFlags(this, "com.valrezo.AnotherMusicPlayer", Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					else
					{
						showFragment(new PlayerChoiceDialogFragment());
					}
				}
				else
				{
					openPlayer();
				}
				if (drawerLayout != null)
					drawerLayout.closeDrawer(drawerList);
				return;
			}
			case 9:
			{
				openSettings();
				if (drawerLayout != null)
					drawerLayout.closeDrawer(drawerList);
				return;
			}
			case 10:
			{
				String title = getString(titleIds[10]);
				actionBar.setTitle(title);
				fragment = new HelpFragment();
				break;
			}
			default:
				return;
		}

		// commitAllowingStateLoss lets the switch go through even after state has been saved, such
		// as when called from onActivityResult; the change may then be lost if the activity is
		// recreated.
		manager.beginTransaction().replace(ViewIds.content_frame, fragment).commitAllowingStateLoss();

		drawerList.setItemChecked(page, true);
		if (drawerLayout != null)
			drawerLayout.closeDrawer(drawerList);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ActivityMonitor.onResume(this);
		syncController.requestInitialCheck();

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(MigrationService.broadcastAction);
		registerReceiver(syncReceiver, iFilter);
	}

	/**
	 * Prompts about other installed sync apps, then, on a milestone call where no uninstall prompt
	 * was shown, migrates from or prompts about the older packages. The old app recorded by
	 * AppUtils.getFuu gets an uninstall prompt while still installed; once it is gone the record
	 * is cleared with setFuu, so the length check skips this block next time.
	 */
	final void checkSyncApps(boolean milestone)
	{
		boolean showDialog = false;
		if (MediaScanner.isWiFiInstalled(this))
		{
			WifiPromptDialog wFiDialog = new WifiPromptDialog();
			showFragment(wFiDialog);
		}
		else if (MediaScanner.isWiFiLiteInstalled(this))
		{
			WifiLitePromptDialog wFiDialog = new WifiLitePromptDialog();
			showFragment(wFiDialog);
		}

		String oldSyncApp = AppUtils.getFuu(this);
		if ((oldSyncApp != null) && (oldSyncApp.length() > 0))
		{
			if (oldSyncApp.equals("com.valrezo.iSyncr4Mac"))
			{
				if (MediaScanner.isMacInstalled(this))
				{
					UninstallPromptDialog uDialog = new UninstallPromptDialog();
					showFragment(uDialog);
					showDialog = true;
				}
				else
				{
					// it has been uninstalled
					AppUtils.setFuu(this, "");
				}
			}
			if (oldSyncApp.equals("com.valrezo.iSyncrLite"))
			{
				if (MediaScanner.isLiteInstalled(this))
				{
					ConfirmLiteUninstallDialog fragment = new ConfirmLiteUninstallDialog();
					showFragment(fragment);
					showDialog = true;
				}
				else
				{
					AppUtils.setFuu(this, "");
				}
			}
			if (oldSyncApp.equals("com.valrezo.iSyncr4MacLite"))
			{
				if (MediaScanner.isMacLiteInstalled(this))
				{
					UninstallDialogFragment macUn = new UninstallDialogFragment();
					showFragment(macUn);
					showDialog = true;
				}
				else
				{
					AppUtils.setFuu(this, "");
				}
			}
		}
		if (milestone && (!showDialog))
		{
			// if we can write to the SD card
			if (ExternalStorage.checkSdWritable(this, new Log2()))
			{
				// With a writable SD card at most one migration starts, tried in the order
				// isMacInstalled (unless the skip_mac_migration resource is true),
				// isLiteInstalled, isMacLiteInstalled.
				boolean started = false;
				if (!getResources().getBoolean(BoolIds.skip_mac_migration))
				{
					if (MediaScanner.isMacInstalled(this))
					{
						startMigration("com.valrezo.iSyncr4Mac");
						started = true;
					}
				}
				if ((!started) && (MediaScanner.isLiteInstalled(this)))
				{
					startMigration("com.valrezo.iSyncrLite");
				}
				else if ((!started) && (MediaScanner.isMacLiteInstalled(this)))
				{
					startMigration("com.valrezo.iSyncr4MacLite");
				}
			}
			else
			{
				// Without a writable card, migration gives way to uninstall prompts; the Mac
				// prompt can appear together with the Lite or Mac Lite one, which exclude each
				// other.
				if (!getResources().getBoolean(BoolIds.skip_mac_migration))
				{
					if (MediaScanner.isMacInstalled(this))
					{
						UninstallPromptDialog uDialog = new UninstallPromptDialog();
						showFragment(uDialog);

					}
				}
				if (MediaScanner.isLiteInstalled(this))
				{
					ConfirmLiteUninstallDialog fragment = new ConfirmLiteUninstallDialog();
					showFragment(fragment);
				}
				else if (MediaScanner.isMacLiteInstalled(this))
				{
					UninstallDialogFragment macUn = new UninstallDialogFragment();
					showFragment(macUn);
				}
			}
			// Checked on every milestone call without a prompt, whether or not the card was
			// writable.
			if (MediaScanner.isLite2Installed(this))
			{
				AppUtils.markHoneycomb(this);
			}
		}
	}

	private void startMigration(String oldPackage)
	{
		MigrationService.startMigration(this, oldPackage);
		// Any earlier progress dialog is dismissed first, so only one migration dialog is held at
		// a time.
		if (migrationDialog != null)
		{
			migrationDialog.dismiss();
			migrationDialog = null;
		}
		migrationDialog = new ProgressDialogFragment();
		showFragment(migrationDialog);
	}

	@Override
	public void onStart()
	{
		syncController.requestStartup();
		super.onStart();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Removes the WiFi host listener and the receiver registered in onResume, then runs
		// PauseSyncTask on a new thread rather than the UI thread.
		unregisterWiFi();
		unregisterReceiver(syncReceiver);
		new Thread(new PauseSyncTask(this)).start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (syncController != null)
			syncController.quitThread();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.menu = menu;
		// Item id 0 is the reset action, added first at order 0, so both menu.getItem(0) in
		// setOptionsVisible and findItem(0) in setActionProgress reach it; it starts hidden.
		MenuItem resetItem = menu.add(0, 0, 0, StringIds.reset);
		resetItem.setIcon(DrawableIds.ic_reset);
		resetItem.setVisible(false);
		resetItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Help and settings go in the overflow only when there is a drawer; without one the home
		// button opens help instead.
		if (drawerLayout != null)
		{
			menu.add(0, 1, 1, StringIds.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			MenuItem settings = menu.add(0, 6, 6, StringIds.settings);
			settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}

		if (!getResources().getBoolean(BoolIds.is_full_version))
		{
			MenuItem upgrade = menu.add(0, 5, 5, StringIds.upgrade);
			upgrade.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		// Applies the visibility rules once the menu exists, since earlier setOptionsVisible calls
		// did nothing while menu was null.
		setOptionsVisible(currentPage == 0);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		if (drawerToggle != null)
		{
			// Sync the toggle state after onRestoreInstanceState has occurred.
			drawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		if (drawerToggle != null)
			drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				// Home toggles the drawer, or opens help when the layout has no drawer.
				if (drawerLayout != null)
				{
					if (drawerLayout.isDrawerOpen(drawerList))
					{
						drawerLayout.closeDrawer(drawerList);
					}
					else
					{
						drawerLayout.openDrawer(drawerList);
					}
				}
				else
				{
					onHelpClick(null);
				}
				handled = true;
				break;
			}
			case 0:
				resetSync();
				handled = true;
				break;
			case 1:
				onHelpClick(null);
				handled = true;
				break;
			case 5:
				ISyncrApp.trackEvent("Purchase", "Overflow", "Upgrade Clicked ", 0);
				openMarket(this);
				break;
			case 6:
				openSettings();
				handled = true;
				break;
			default:
				break;
		}

		return handled;
	}

	static void openMarket(Context context)
	{
		EmailIntents.openLink(context, "com.valrezo.iSyncr");
	}

	/**
	 * Acts only when content_frame holds a WiFiSyncFragment; after resetting it, the reset item is
	 * hidden by clearing menuItemVisible.
	 */
	public void resetSync()
	{
		getSyncFragment();
		if (syncFragment != null)
		{
			syncFragment.resetState();
			menuItemVisible = false;
			setOptionsVisible(true);
		}
	}

	public void onHelpClick(View v)
	{
		ActivityHelp.launch(this);
	}

	public void openSettings()
	{
		try
		{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName(this, "com.valrezo.iSyncr.SettingsActivity"));
			startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}

	public void openDriveSelector()
	{
		try
		{
			// Offers three ways to pick a drive: the controller's list on newer devices, the
			// ActivitySelectDrive screen when external storage is available, or else an
			// UpgradeInfoDialog; any exception is swallowed.
			if (mountManager.isHoneycombOrNewer())
			{
				syncController.requestShowList();
			}
			else if (ExternalStorage.isStorageAvailable(false))
			{
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(new ComponentName(this.getPackageName(), "com.valrezo.iSyncr.ActivitySelectDrive"));
				startActivity(intent);
			}
			else
			{
				UpgradeInfoDialog fragment = new UpgradeInfoDialog();
				showFragment(fragment);
			}
		}
		catch (Exception e)
		{
		}
	}

	final void registerWiFi()
	{
		try
		{
			WifiHostFinder.addListener(this, this);
		}
		catch (Exception e)
		{
		}
	}

	private void unregisterWiFi()
	{
		try
		{
			WifiHostFinder.removeListener(this, this);
		}
		catch (Exception e)
		{
		}
	}

	final void startLoadTask()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		DeviceCheckTask deviceCheckTask = new DeviceCheckTask(this);
		deviceCheckTask.execute();
	}

	/**
	 * Returns true without a network check when the exit dialog is shown, and otherwise the result
	 * of NetworkChecker.canConnect(true). E.g. with the honeycomb mark set and the last play date
	 * eight days back, HashUtils.salt is cleared and the exit dialog appears.
	 */
	final boolean checkTrialExpired()
	{
		boolean connect = true;
		// 604800000 ms is one week
		if (System.currentTimeMillis() > (AppUtils.getLastPlayDate(this) + 604800000L) && AppUtils.isHoneycombMarked(this))
		{
			HashUtils.salt = null;
			ExitPromptDialog exitDialog = new ExitPromptDialog();
			showFragment(exitDialog);
		}
		else
		{
			NetworkChecker nc = new NetworkChecker();
			connect = nc.canConnect(true);
		}
		return connect;
	}

	public void showStatus(String hostName, String ip)
	{
		WiFiSyncFragment wifiSyncFrag = getSyncFragment();
		if (wifiSyncFrag != null)
			wifiSyncFrag.connectManual(hostName, ip);
	}

	@Override
	public void onHostsChanged(List hosts)
	{
		WiFiSyncFragment wifiSyncFrag = getSyncFragment();
		if (wifiSyncFrag != null)
			wifiSyncFrag.onHostsUpdated(hosts);
	}

	/**
	 * Caches the fragment in content_frame when it is a WiFiSyncFragment and returns null for any
	 * other page, so callers must check; openPage clears the cache on every switch.
	 */
	private WiFiSyncFragment getSyncFragment()
	{
		if (syncFragment == null)
		{
			try
			{
				Fragment iface = getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
				if (iface instanceof WiFiSyncFragment)
					syncFragment = (WiFiSyncFragment)iface;
			}
			catch (ClassCastException e)
			{
				syncFragment = null;
			}
		}
		return syncFragment;
	}

	/**
	 * Stores the flag but reapplies it only while page 0 is current; on other pages the item stays
	 * hidden until page 0 is reopened.
	 */
	public void setMenuItemVisible(boolean visible)
	{
		if (menu != null)
		{
			try
			{
				menuItemVisible = visible;
				setOptionsVisible(currentPage == 0);
			}
			catch (Exception e)
			{
				Log2.logException(e);
			}
		}
	}

	/**
	 * Showing progress also sets menuItemVisible, so on page 0 the reset item becomes visible with
	 * the progress layout as its action view; hiding progress removes the action view but leaves
	 * visibility unchanged.
	 */
	public void setActionProgress(boolean showPB)
	{
		if (menu != null)
		{
			try
			{
				MenuItem item = menu.findItem(0);
				if (item != null)
				{
					if (showPB)
					{
						setMenuItemVisible(true);
						item.setActionView(LayoutIds.action_progress);
					}
					else
					{
						item.setActionView(null);
					}
				}
			}
			catch (Exception e)
			{
				Log2.logException(e);
			}
		}
	}

	/**
	 * Both callbacks use the cached field without a lookup, so they do nothing until
	 * getSyncFragment has found a WiFiSyncFragment since the last openPage.
	 */
	public void onSyncStarted()
	{
		if (syncFragment != null)
			syncFragment.cancelSync();
	}

	public void onSyncStopped()
	{
		if (syncFragment != null)
			syncFragment.reconnect();
	}

	/**
	 * The reset item is visible only when visible and menuItemVisible are both true; e.g.
	 * setOptionsVisible(true) with menuItemVisible false still hides it. Does nothing before
	 * onCreateOptionsMenu.
	 */
	private void setOptionsVisible(boolean visible)
	{
		if (menu != null)
		{
			if (!visible)
			{
				menu.getItem(0).setVisible(false);
			}
			else
			{
				menu.getItem(0).setVisible(menuItemVisible);
			}
		}
	}

	/**
	 * The custom action bar view is shown exactly when custom is true; the title stays enabled
	 * either way.
	 */
	private void setTitleMode(boolean custom)
	{
		if (!custom)
		{
			getSupportActionBar().setDisplayShowCustomEnabled(custom);
		}
		else
			getSupportActionBar().setDisplayShowCustomEnabled(custom);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	public void showMainPage()
	{
		syncController.requestShowMain();
	}

	@Override
	public void checkLicense()
	{
		syncController.requestLicenseCheck();
	}

	@Override
	public void requestAction(int id)
	{
		syncController.requestAction(id);
	}

	public void refreshFragment()
	{
		Fragment f = getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
		if (f instanceof PlaylistListFragment)
		{
			((PlaylistListFragment)f).reloadRules();
		}
	}

	/**
	 * Prefers the player selected in AppUtils. Failing that, it takes the last available receiver
	 * that passes the instanceof filter, so for receivers [A, B, C] where only B is filtered out,
	 * C is launched. With no candidate, a PlayerChoiceDialogFragment is shown.
	 */
	private void openPlayer()
	{
		PlayerInfo availablePlayer = AppUtils.getSelectedReceiver(this);
		PlayerInfo launchPlayer = null;
		if (availablePlayer != null)
		{
			availablePlayer.detectPlayer(this);
			launchPlayer = availablePlayer;
		}
		else
		{
			List<PlayerInfo> availablePlayers = AppUtils.getAvailableReceivers(this);
			// use the last available player that is not doubleTwist
			if (availablePlayers.size() > 0)
			{
				for (PlayerInfo pInfo : availablePlayers)
				{
					if (!(pInfo instanceof DoubleTwistInfo))
					{
						launchPlayer = pInfo;
					}
				}
			}
		}
		if (launchPlayer != null)
		{
			launchPlayer.detectPlayer(this);
			Intent startIntent = launchPlayer.getLaunchIntent(this);
			startActivity(startIntent);
		}
		else
		{
			showFragment(new PlayerChoiceDialogFragment());
		}
	}

	public void showSyncPage()
	{
		openPage(0);
	}

	/**
	 * The button of the dismiss dialog closes the app.
	 */
	void closeAfterDismiss()
	{
		finish();
	}

	/**
	 * On devices with SD card restrictions the USB page starts processing what the desktop copied,
	 * as the live playlist screen's sync does.
	 */
	void startUsbSync()
	{
		SyncService.sendMediaMounted(this, null, true);
	}

	/**
	 * The account entered in NameEntryDialogFragment goes the way of NamePromptDialog's name.
	 */
	void setAccountName(String accountName)
	{
		startBackgroundTask(accountName);
	}

	/**
	 * Opens the WiFi tutorial, the one HelpFragment lists.
	 */
	void showWiFiHelp()
	{
		Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/iSyncr/Tutorials/WiFi"));
		browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browseIntent);
	}

	public void showSecondPage()
	{
		openPage(1);
	}
}
