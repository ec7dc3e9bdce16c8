/*
 * Forwards every broadcast it receives to MusicInterpretationService by explicit component, adding
 * the arrival time and the original action.
 */
package com.valrezo.MusicMonitor2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a player's broadcast to MusicInterpretationService, with its action and the time it came.
 */
public class MusicBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any exception while forwarding drops this broadcast silently.
		try
		{
			Intent i = new Intent("com.valrezo.MusicMonitor2.incoming");
			i.setComponent(new ComponentName(context.getPackageName(), "com.valrezo.MusicMonitor2.MusicInterpretationService"));
			// The player's extras are copied first, so the two extras put after them override any
			// same-named extra the player sent.
			i.putExtras(intent);
			i.putExtra("systemTime", System.currentTimeMillis());
			i.putExtra(MusicInterpretationService.ACTION_EXTRA, intent.getAction());
			context.startService(i);
		}
		catch (Exception e)
		{
		}
	}
}
