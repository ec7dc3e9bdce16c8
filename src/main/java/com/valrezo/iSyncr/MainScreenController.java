/*
 * Turns request objects passed to deliver into work in computeResult, which checks the request's
 * type and drives ActivityMain. That work is handing off to other installed packages, picking the
 * startup path, and swapping between the library, setup and expiry fragments. The branches share
 * the activity's progressDialog, migrationDialog and autoSyncHelper fields, and also
 * AppUtils.validated and ActivityMain.pendingRestart. computeResult returns null in every case, so
 * onResult and onResultPair are left empty.
 */
package com.valrezo.iSyncr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.valrezo.tools.AppLauncher;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.TaskResultHandler;

public class MainScreenController extends TaskResultHandler
{
	/**
	 * Typed reference to the activity whose fields, resources and fragments every branch reads and
	 * changes.
	 */
	final ActivityMain activity2;

	public MainScreenController(ActivityMain activity)
	{
		super("manui", activity, true, true, 0);
		activity2 = activity;
	}
	
	public void requestCheckState()
	{
		deliver(new CheckStateRequest(this));
	}
	
	public void requestLicenseCheck()
	{
		deliver(new LicenseCheckRequest(this));
	}
	
	public void requestAction(int action)
	{
		ActionRequest ai = new ActionRequest(this);
		// The action code travels in the request's count field, but computeResult never reads it,
		// so every ActionRequest is handled the same way.
		ai.count = action;
		deliver(ai);	
	}
	
	public void requestShowMain()
	{
		deliver(new ShowMainRequest(this));
	}
	
	public void requestShowList()
	{
		deliver(new ShowListRequest(this));
	}
	
	public void requestStartup()
	{
		deliver(new StartupRequest(this));
	}
	
	public void requestInitialCheck()
	{
		deliver(new InitialCheckRequest(this));
	}

	/**
	 * The start after ActivityMain.restart, once a drive was chosen: loads as a normal start does.
	 */
	void restart()
	{
		activity2.startLoadTask();
	}

	/**
	 * Without a network the expiry check can't run: the registration key is checked instead.
	 */
	void handleOffline()
	{
		requestLicenseCheck();
	}
	
	@Override
	protected Object computeResult(Object data)
	{
		// Never reassigned, so every request yields null.
		Object result = null;
		if (data != null)
		{
			if (data instanceof CheckStateRequest)
			{
				// nothing to do for a state check
			}
			
			else if (data instanceof InitialCheckRequest)
			{
				boolean paidApp = activity2.getResources().getBoolean(BoolIds.paid_app);
				boolean carrierLocked = activity2.getResources().getBoolean(BoolIds.carrier_locked);
				boolean done = false;
				// In an unpaid build, if the package checked by isIsyncrAppInstalled is present,
				// that app is launched and this activity finishes.
				if(carrierLocked && !paidApp)
				{
					if(MediaScanner.isIsyncrAppInstalled(activity2))
					{
						done = true;
						AppLauncher.launchApp(activity2, "com.valrezo.iSyncr");
						activity2.finish();
					}
				}

				// Runs the same hand-off when carrierLocked is false. For example, with
				// carrierLocked false, paidApp false and the package installed, the first block is
				// skipped and this one launches it; done keeps the launch from happening twice.
				if (!done && !paidApp)
				{
					if(MediaScanner.isIsyncrAppInstalled(activity2))
					{
						done = true;
						AppLauncher.launchApp(activity2, "com.valrezo.iSyncr");
						activity2.finish();
					}
				}

				// A third hand-off, to the package checked by isMacInstalled, taken only when
				// neither earlier block fired.
				if (!done && !paidApp && MediaScanner.isMacInstalled(activity2))
				{
					done = true;
					AppLauncher.launchApp(activity2, "com.valrezo.iSyncr4Mac");
					activity2.finish();
				}

				// Sync apps are checked only when this activity stays open.
				if (!done)
				{
					activity2.checkSyncApps(paidApp);
				}
				
				// While MigrationService.idle is false, a new progress dialog replaces any earlier
				// one held in migrationDialog, so only one is on screen.
				if (!MigrationService.idle)
				{
					if (activity2.migrationDialog != null)
					{
						activity2.migrationDialog.dismiss();
						activity2.migrationDialog = null;
					}
					activity2.migrationDialog = new ProgressDialogFragment();
					activity2.showFragment(activity2.migrationDialog);
				}													
				
				// Called even after finish() above, so the startup screen logic still runs in that
				// case.
				showStartupScreen();
			}
			else if (data instanceof StartupRequest)
			{
				final Context context = activity2;
				// When logging is off, it is switched on and play counting is switched off; the
				// mount check below may then turn play counting back on.
				if (!AppUtils.isLoggingEnabled(context))
				{
					AppUtils.setLoggingEnabled(context, true);
					AppUtils.setPlayCountEnabled(context, false);
				}

				if (activity2.mountManager.isAutoMountAllowed())
				{
					// Play counting is enabled only if the preference key has never been written,
					// so a stored user choice is kept. When auto mount isn't allowed, play
					// counting is forced off.
					if (!PreferenceManager.getDefaultSharedPreferences(context).contains("playcountenabled"))
						AppUtils.setPlayCountEnabled(context, true);
				}
				else
					AppUtils.setPlayCountEnabled(context, false);

				AppUtils.initDefaults(activity2);	

				// The report task runs on its own thread, so computeResult returns without waiting
				// for it.
				new Thread(new ReflectiveReportTask(this)).start();
			}
			else if (data instanceof ShowListRequest)
			{
				// Paid and unpaid builds end up the same way: an expired trial shows
				// DismissDialogFragment, and otherwise LibraryFragment is shown.
				if (activity2.getResources().getBoolean(BoolIds.paid_app))
				{
					boolean test = activity2.checkTrialExpired();
					if(test)
					{
						activity2.showFragment(new DismissDialogFragment());
					}
					else
					{
						LibraryFragment df = new LibraryFragment();
						activity2.showFragment(df);	
					}
				}
				else if (activity2.checkTrialExpired())
				{
					activity2.showFragment(new DismissDialogFragment());
				}
				else
				{
					LibraryFragment df = new LibraryFragment();
					activity2.showFragment(df);
				}
			}
			else if (data instanceof ShowMainRequest)
			{
				// The progress dialog is dismissed before the next fragment goes up.
				// autoSyncHelper is released afterwards and set to null, so a later request
				// doesn't release it again.
				if (activity2.progressDialog != null)
				{
					activity2.progressDialog.dismiss();
					activity2.progressDialog = null;
				}

				boolean isExpired = activity2.checkTrialExpired();
				if(!isExpired)
				{
					LibraryFragment df = new LibraryFragment();
					activity2.showFragment(df);	
				}
				else
					activity2.showFragment(new DismissDialogFragment());


				if (activity2.autoSyncHelper != null)
				{
					activity2.autoSyncHelper.release();
					activity2.autoSyncHelper = null;
				}
			}
			else if (data instanceof ActionRequest)
			{
				if (activity2.progressDialog != null)
				{
					activity2.progressDialog.dismiss();
					activity2.progressDialog = null;
				}

				// A validated state opens SetupFragment. Otherwise a ShowMainRequest is delivered,
				// which clears the dialog again and shows the library or the expiry dialog.
				if (AppUtils.validated)
				{
					SetupFragment df = new SetupFragment();
					activity2.showFragment(df);
				}
				else
				{
					requestShowMain();
				}

				if (activity2.autoSyncHelper != null)
				{
					activity2.autoSyncHelper.release();
					activity2.autoSyncHelper = null;
				}
			}
			else if (data instanceof LicenseCheckRequest)
			{
				if (activity2.progressDialog != null)
				{
					activity2.progressDialog.dismiss();
					activity2.progressDialog = null;
				}

				if (AppUtils.validated)
				{
					SetupFragment df = new SetupFragment();
					activity2.showFragment(df);
				}
				else
				{
					requestShowMain();
				}

				if (activity2.autoSyncHelper != null)
				{
					activity2.autoSyncHelper.release();
					activity2.autoSyncHelper = null;
				}
			}
		}
		return result;
	}

	@Override
	protected void onResult(Object data)
	{
	}

	@Override
	protected void onResultPair(Object a, Object b)
	{
	}


	/**
	 * Registers for WiFi, then chooses the startup path: an upgrade prompt, the load task, a
	 * carrier info dialog, drive selection, or a pending restart. done records when a screen has
	 * been taken, so the purchase prompt at the end isn't put on top of it.
	 */
	private void showStartupScreen()
	{
		activity2.registerWiFi();

		boolean carrierLocked = activity2.getResources().getBoolean(BoolIds.carrier_locked);
		boolean paidApp = activity2.getResources().getBoolean(BoolIds.paid_app);

		// 14 days (1209600000 ms) have passed since the last play date
		boolean done=false;
		// Example: the app is unpaid and never played, and the last play date was 15 days ago. The
		// sum is then below the current time, so the upgrade prompt is shown, done is set, and no
		// load starts.
		if(!paidApp && AppUtils.isNeverPlayed(activity2) && (AppUtils.getLastPlayDate(activity2) + 1209600000L) < System.currentTimeMillis())
		{
			// refresh is called on a new NetworkChecker whose result isn't kept.
			NetworkChecker ncLocal = new NetworkChecker();
			ncLocal.refresh();
			ISyncrApp.trackEvent("Purchase", "Expired", "Shown", 0L);
			activity2.showFragment(new UpgradePromptDialog());
			done = true;
		}

		if(!done)
		{
			// When this returns true, the load task starts at once and the network and storage
			// checks are skipped.
			boolean mounted = activity2.mountManager.isHoneycombOrNewer();
			if (mounted)
			{
				activity2.startLoadTask();				
			}
			else
			{
				if(!carrierLocked)
				{
					// The fingerprint is lowercased so the marker search ignores case. The info
					// dialog is skipped if AppUtils already records the flag or if a fragment
					// tagged "dialog" is showing.
					String test = Build.FINGERPRINT;
					test = test.toLowerCase();
					if(test.contains("verizon") || test.contains("vzw"))
					{
						Fragment vdialog = activity2.getSupportFragmentManager().findFragmentByTag("dialog");
						if(!AppUtils.isVerizon(activity2) && vdialog == null)
						{
							activity2.showFragment(new VerizonInfoDialog());
							done = true;
						}
					}

				}		

				// Runs even when the carrier dialog has set done, so a load or drive selection can
				// start under that dialog.
				if(ExternalStorage.isStorageAvailable(false))
				{
					NetworkChecker nc = new NetworkChecker();
					// Offline: the drive selection activity opens in a new task instead of
					// loading.
					if (!nc.isConnected())
					{
						done = true;						
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(new ComponentName(activity2.getPackageName(), "com.valrezo.iSyncr.ActivitySelectDrive"));
						activity2.startActivity(intent);
					}
					else if (ActivityMain.pendingRestart)
					{
						// The flag is cleared before the restart so the restart happens only once.
						ActivityMain.pendingRestart = false;
						activity2.syncController.restart();
					}
					else
						activity2.startLoadTask();
				}
			}

			// The purchase prompt appears only once, because markKat sets the flag that isKat
			// checks.
			if(!paidApp && !done && AppUtils.isNeverPlayed(activity2) && !AppUtils.isKat(activity2))
			{	
				activity2.showFragment(new PurchasePromptDialog());
				AppUtils.markKat(activity2);
			}
		}
	}
}
