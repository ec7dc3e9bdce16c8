/*
 * Shows HelpFragment as the whole content of a screen whose up button closes it; launch() is the
 * entry point other code uses to open it.
 */
package com.valrezo.iSyncr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class ActivityHelp extends SherlockFragmentActivity
{
	ListView listView = null;

	public static void launch(Context context)
	{
		try
		{
			Intent intent = new Intent();
			// NEW_TASK lets launch() start the screen from any Context, not only an Activity; a
			// failure to start is swallowed, so the call never throws.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName(context, ActivityHelp.class));
			context.startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment goes into android.R.id.content, the window's root view, so no layout file
		// is inflated here.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HelpFragment()).commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(StringIds.help);
		getSupportActionBar().setIcon(DrawableIds.app_icon);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case android.R.id.home:
				// app icon in action bar clicked; close this screen
				finish();
				handled = true;
				break;
			default:
				break;
		}

		return handled;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
