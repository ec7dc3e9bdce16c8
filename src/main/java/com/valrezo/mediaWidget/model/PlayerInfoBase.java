/*
 * Subclass constructors fill the protected identity fields, and the getters here load values
 * through PlayerInfo's preference helpers on first use. sendCommand maps a media key code to one
 * of the three action strings and starts the player's service explicitly with that action.
 */
package com.valrezo.mediaWidget.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

/**
 * A player defined by fields its subclass constructors set. The cached values are kept per instance,
 * so each player keeps whatever it loaded first.
 */
public class PlayerInfoBase extends PackagePlayerInfo
{
	public String cachedLabel = null;
	public String cachedReceiver = null;
	public String cachedMainActivity = null;
	public ComponentName cachedComponent = null;
	public Drawable cachedIcon = null;
	protected String packageName = null;
	protected String serviceClass = null;
	protected String playAction = null;
	protected String nextAction = null;
	protected String previousAction = null;
	protected String labelPackage = null;

	public PlayerInfoBase()
	{

	}

	@Override
	public ComponentName getComponentName(Context context)
	{
		if (cachedComponent == null)
		{
			if (cachedReceiver == null)
			{
				cachedReceiver = loadReceiver(context);
			}
			// If no receiver was saved, loadReceiver yields "", and the component is built with an
			// empty class name.
			cachedComponent = new ComponentName(packageName, cachedReceiver);
		}
		return cachedComponent;
	}

	@Override
	public String getMainActivity(Context context)
	{
		if (cachedMainActivity == null)
		{
			// getString falls back to "", never null, so this load runs at most once per instance
			// even when nothing is stored.
			cachedMainActivity = loadMainActivity(context);
		}
		return cachedMainActivity;
	}

	@Override
	public String getLabel(Context context)
	{
		if (cachedLabel == null)
		{
			cachedLabel = loadLabel(context);
		}
		return cachedLabel;
	}

	@Override
	public Drawable getIcon(Context context)
	{
		if (cachedIcon == null)
		{
			// loadIcon can return null, and then the cache stays empty and the lookup repeats on
			// every call until an icon is found.
			cachedIcon = loadIcon(context);
		}
		return cachedIcon;
	}

	@Override
	public String getPackageName()
	{
		return packageName;
	}

	@Override
	public String getServicePackage()
	{
		// labelPackage, not packageName, prefixes this player's preference keys, so configurations
		// that share a package can keep separate entries.
		return labelPackage;
	}

	@Override
	public void sendCommand(Context context, int i)
	{
		try
		{
			Intent intent = null;
			ComponentName componentname = new ComponentName(packageName, serviceClass);
			// For any other key code, intent stays null. The exception that follows is caught, so
			// the call does nothing.
			switch (i)
			{
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					intent = new Intent(playAction);
					break;

				case KeyEvent.KEYCODE_MEDIA_NEXT:
					intent = new Intent(nextAction);
					break;

				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					intent = new Intent(previousAction);
					break;
			}
			intent.setComponent(componentname);
			// The explicit component sends the action to serviceClass in packageName and no other
			// service.
			context.startService(intent);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean supportsMediaButtons()
	{
		return true;
	}

	@Override
	public Intent getServiceIntent()
	{
		return (new Intent()).setClassName(packageName, serviceClass);
	}
}
