/*
 * Hosts a single WiFiSyncFragment in the window's content root and saves its level field under the
 * key "level".
 */
package com.valrezo.iSyncr;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class ActivityPlaylistSyncBrowser extends BaseFragmentActivity
{
	int level = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FragmentManager manager = getSupportFragmentManager();
		// Adds the fragment only on first creation; after recreation the restored fragment is
		// already there, and adding again would stack a second copy.
		if (manager.findFragmentById(android.R.id.content) == null)
		{
			final WiFiSyncFragment main = new WiFiSyncFragment();
			manager.beginTransaction().add(android.R.id.content, main).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("level", level);
	}
}
