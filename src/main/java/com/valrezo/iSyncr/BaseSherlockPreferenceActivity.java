package com.valrezo.iSyncr;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Base of the settings screens. Their onCreate calls initLayout or initActivity in place of
 * super.onCreate: both create the activity and show the screen title with the up arrow, which
 * each screen handles as android.R.id.home.
 */
public class BaseSherlockPreferenceActivity extends SherlockPreferenceActivity
{
	protected void initLayout(Bundle savedInstanceState, int titleId)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(titleId);
		getSupportActionBar().setIcon(DrawableIds.app_icon);
	}

	protected void initActivity(Bundle savedInstanceState, int titleId)
	{
		initLayout(savedInstanceState, titleId);
	}
}
