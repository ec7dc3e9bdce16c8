/*
 * Edits the SmartPlaylist handed over through PlaylistListFragment.selectedRule. Each of its
 * FilterRule objects is reset and inflated as a row into rules_layout, and the clear, add-filter
 * and action buttons get their listeners. The action button is enabled only while the playlist has
 * at least one rule, and dialog id 12 yields a SyncSetupDialog. With no selected playlist the
 * screen finishes at once.
 */
package com.valrezo.iSyncr;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Iterator;

public class ActivityBuildLiveList extends SherlockActivity
{
	private Button actionButton = null;
	SmartPlaylist myPlaylist = null;

	LinearLayout rulesLayout = null;
	LinearLayout footerLayout = null;

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(LayoutIds.activity_build_live_list, null);
		setContentView(v);
		rulesLayout = (LinearLayout)v.findViewById(ViewIds.rules_layout);

		// The playlist arrives through a static field rather than the launch intent, so it must be
		// set before this activity starts; null sends it straight to finish().
		myPlaylist = PlaylistListFragment.selectedRule;
		if (myPlaylist != null)
		{
			Iterator<FilterRule> iFilters = myPlaylist.rules.iterator();
			while (iFilters.hasNext())
			{
				FilterRule curRule = iFilters.next();
				curRule.reset();
				rulesLayout.addView(curRule.createView(this, myPlaylist));
			}

			Button button = (Button)findViewById(ViewIds.clear_button);
			ISyncrApp.applyFont(this, button);
			button.setOnClickListener(new ClearSearchClickListener(this));
			button = (Button)findViewById(ViewIds.add_filter_button);
			ISyncrApp.applyFont(this, button);
			button.setOnClickListener(new FilterRowClickListener(this));
			actionButton = (Button)findViewById(ViewIds.action_button);
			ISyncrApp.applyFont(this, actionButton);
			actionButton.setOnClickListener(new HideKeyboardShowDialogListener(this));
			// Must run after actionButton is assigned, since updateSyncButton dereferences it;
			// e.g. a playlist with zero rules starts with the action button disabled.
			updateSyncButton();

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		else
			finish();

		// Also reached after finish() in the null branch, so the action bar is configured either
		// way.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setIcon(DrawableIds.app_icon);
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

	@Override
	public void onResume()
	{
		super.onResume();
		ISyncrApp.trackObject(this);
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

	/**
	 * Enables the action button exactly when myPlaylist.rules is non-empty; needs both fields set
	 * by onCreate first.
	 */
	final void updateSyncButton()
	{
		int nPlaylists = myPlaylist.rules.size();
		actionButton.setEnabled(nPlaylists > 0);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Any exception from the SyncSetupDialog constructor is swallowed, and the call falls
		// through to the base class for id 12 as well.
		if (id == 12)
		{
			try
			{
				Dialog d = new SyncSetupDialog(this, this);
				return d;
			}
			catch (Exception e)
			{
			}
		}
		return super.onCreateDialog(id);
	}
}
