package com.valrezo.mediaWidget.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

/**
 * A player known by its package alone. Label, main activity and icon are read from what
 * detectPlayer and saveReceiver stored, and media commands go as MEDIA_BUTTON key events to the
 * saved receiver.
 */
public abstract class PackagePlayerInfo extends PlayerInfo
{
	public ComponentName getComponentName(Context context)
	{
		return new ComponentName(getPackageName(), loadReceiver(context));
	}

	@Override
	public String getLabel(Context context)
	{
		return loadLabel(context);
	}

	@Override
	public Drawable getIcon(Context context)
	{
		return loadIcon(context);
	}

	@Override
	public String getMainActivity(Context context)
	{
		return loadMainActivity(context);
	}

	@Override
	public void sendCommand(Context context, int i)
	{
		try
		{
			ComponentName componentname = getComponentName(context);
			// A key press is a down event followed by an up event.
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(componentname);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, i));
			context.sendBroadcast(intent);
			intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(componentname);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, i));
			context.sendBroadcast(intent);
		}
		catch (Exception e)
		{
		}
	}
}
