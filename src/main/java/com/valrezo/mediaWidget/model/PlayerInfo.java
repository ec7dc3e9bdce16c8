/*
 * Describes a media player app that the widget can launch and control. The label, main activity
 * and media-button receiver are stored in default SharedPreferences under keys prefixed by
 * getServicePackage(). For example, a service package of a.b gives a.b.label, a.b.mainActivity and
 * a.b.reciever. Subclasses supply package names, cached getters and sendCommand. The static
 * helpers act on whichever instance AppUtils.getSelectedReceiver returns.
 */
package com.valrezo.mediaWidget.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.AppUtils;

import java.util.Iterator;
import java.util.List;

public abstract class PlayerInfo 
{
	/**
	 * Here s is the activity class name and s1 is the label, the reverse of the order the keys are
	 * written. Both are saved in one commit.
	 */
	public void saveLabelAndActivity(Context context, String s, String s1)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		String s2 = (new StringBuilder()).append(getServicePackage()).append(".label").toString();
		String s3 = (new StringBuilder()).append(getServicePackage()).append(".mainActivity").toString();
		editor.putString(s2, s1);
		editor.putString(s3, s);
		editor.commit();
	}

	/**
	 * Saves the first launcher activity found in getPackageName(). If none is found, nothing is
	 * written and earlier values stay. Any exception is reported to Crashlytics.
	 */
	public void detectPlayer(Context context)
	{
		try
		{
			PackageManager packagemanager = context.getPackageManager();
			Intent intent = new Intent();
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			List list = packagemanager.queryIntentActivities(intent, 0);
			String packageName = getPackageName();
			if (list != null && list.size() > 0)
			{
				for (Iterator iterator = list.iterator(); iterator.hasNext(); )
				{
					ResolveInfo resolveinfo = (ResolveInfo)iterator.next();
					if (resolveinfo.activityInfo.packageName.equals(packageName))
					{
						// Only the first launcher activity of the player is stored
						saveLabelAndActivity(context, resolveinfo.activityInfo.name, new String(resolveinfo.loadLabel(packagemanager).toString()));
						return;
					}
				}

			}
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
		}
	}

	public void saveReceiver(Context context, ActivityInfo activityinfo)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The key spelling must stay as written, because loadReceiver reads the stored value back
		// by this exact string.
		String s = (new StringBuilder()).append(getServicePackage()).append(".reciever").toString();
		editor.putString(s, activityinfo.name);
		editor.commit();
	}

	protected String loadLabel(Context context)
	{
		String s = (new StringBuilder()).append(getServicePackage()).append(".label").toString();
		// This returns an empty string when nothing has been saved for the player.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(s, "");
	}

	protected String loadReceiver(Context context)
	{
		String s = (new StringBuilder()).append(getServicePackage()).append(".reciever").toString();
		return PreferenceManager.getDefaultSharedPreferences(context).getString(s, "");
	}

	/**
	 * Targets a MEDIA_BUTTON intent at the saved receiver in getPackageName() and returns the icon
	 * of the application owning the first match. It returns null when nothing resolves.
	 */
	protected Drawable loadIcon(Context context)
	{
		String s = getPackageName();
		PackageManager packagemanager = context.getPackageManager();
		Intent intent = (new Intent("android.intent.action.MEDIA_BUTTON")).setClassName(s, loadReceiver(context));
		List list = packagemanager.queryBroadcastReceivers(intent, 0);
		if (list != null && list.size() > 0)
		{
			return ((ResolveInfo)list.get(0)).activityInfo.applicationInfo.loadIcon(packagemanager);
		}
		else
		{
			return null;
		}
	}

	protected String loadMainActivity(Context context)
	{
		String s = (new StringBuilder()).append(getServicePackage()).append(".mainActivity").toString();
		return PreferenceManager.getDefaultSharedPreferences(context).getString(s, "");
	}


	public abstract String getLabel(Context context);

	public abstract Drawable getIcon(Context context);

	public abstract String getPackageName();

	public abstract String getMainActivity(Context context);


	/**
	 * The default is null; a subclass may name a second package.
	 */
	public String getSecondaryPackage()
	{
		return null;
	}

	public abstract String getServicePackage();

	public boolean supportsMediaButtons()
	{
		return false;
	}

	public Intent getServiceIntent()
	{
		return null;
	}

	/**
	 * NEW_TASK is set so the intent can be started from a context that is not an Activity.
	 */
	public Intent getLaunchIntent(Context ctx)
	{
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getPackageName(), getMainActivity(ctx)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	/**
	 * Builds the same intent for the player chosen in AppUtils.
	 */
	public static Intent launchPlayer(Context context)
	{
		// This builds the intent itself instead of calling getLaunchIntent, so a subclass override
		// of that method does not affect this path.
		PlayerInfo pi = AppUtils.getSelectedReceiver(context);
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(pi.getPackageName(), pi.getMainActivity(context)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		return intent;
	}

	/**
	 * Each of these helpers passes a KeyEvent media key code to the selected player's sendCommand.
	 */
	public static void playNext(Context ctx)
	{
		AppUtils.getSelectedReceiver(ctx).sendCommand(ctx, KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	public static void togglePause(Context ctx)
	{
		AppUtils.getSelectedReceiver(ctx).sendCommand(ctx, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
	}

	public static void playPrevious(Context ctx)
	{
		AppUtils.getSelectedReceiver(ctx).sendCommand(ctx, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	/**
	 * Here i is a KeyEvent media key code such as KEYCODE_MEDIA_NEXT.
	 */
	public abstract void sendCommand(Context context, int i);

}
