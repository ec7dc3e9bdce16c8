/*
 * Shows the saved live lists plus a trailing add row, and routes clicks to the live list editor or
 * to a delete dialog. The rules sit in a static list that RuleListAdapter draws and
 * DeletePlaylistClickListener edits, with selectedPosition and selectedRule carrying the picked
 * row between them. Each resume reloads that list from LiveListsStore and offers the sync dialog
 * when it comes back empty.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.List;

public class PlaylistListFragment extends SherlockListFragment {

	public static SmartPlaylist selectedRule = null;
	/**
	 * Shared static state; a reload clears and refills it in place, so every holder of this
	 * reference sees the new contents.
	 */
	static List rules = new ArrayList();
	RuleListAdapter adapter;
	/**
	 * Set in onCreateView and read by RuleListAdapter.getView to inflate rows, so rows can only be
	 * drawn after the view is created.
	 */
	LayoutInflater inflator;
	/**
	 * Written in onContextItemSelected before the delete dialog appears; the dialog's yes handler
	 * removes the rule at this index.
	 */
	static int selectedPosition = 0;
	static Bitmap icon = null;

	public PlaylistListFragment()
	{
		super();
		adapter = new RuleListAdapter(this);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (icon == null)
			icon = BitmapFactory.decodeResource(getResources(), DrawableIds.playlist_icon);
	}

	public void onResume()
	{
		super.onResume();
		reloadRules();
		registerForContextMenu(getListView());
		ISyncrApp.trackScreen("LiveList");
	}

	@Override
	public View onCreateView(LayoutInflater inflator, android.view.ViewGroup container, Bundle savedInstanceState)
	{
		View mainView = null;
		try {
			this.inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mainView = inflator.inflate(LayoutIds.list_fragment, null);
			setListAdapter(adapter);
		} catch (Exception e) {
			mainView = null;
		}
		return mainView;
	}

	/**
	 * Reloads the rules and refreshes the list. Offers a dialog when there are none.
	 */
	void reloadRules()
	{
		try {
			rules.clear();
			// If loading throws, whatever was added before the failure stays in the list, no
			// dialog is offered, and the adapter is still refreshed.
			LiveListsStore.loadPlaylists(getActivity(), rules);
			if (rules.size() == 0)
			{
				showDialog(new ConfirmSyncDialog());
			}
		} catch (Exception e) {
		}
		refreshAdapter();
	}

	public void onListItemClick(ListView l, View v, int position, long id)
	{
		try {
			SmartPlaylist temp;
			// Position rules.size() is the extra last row that RuleListAdapter adds; for example,
			// with 2 rules, clicking position 2 creates a new rule.
			if (position == rules.size())
			{
				// create a new rule.
				temp = new SmartPlaylist();
				temp.limit = 1000;
				temp.limitBy = "highestRating";
				temp.sortBy = "artist";
				temp.ascending = true;
				temp.name = getString(StringIds2.new_live_list);
				// The new rule is appended to the shared list at once, before it is edited or
				// saved.
				rules.add(temp);
				selectedRule = temp;
			}
			else
			{
				temp = (SmartPlaylist)rules.get(position);
				selectedRule = temp;
			}
			Intent playIntent = new Intent();
			playIntent.setComponent(new ComponentName(getActivity().getPackageName(), "com.valrezo.iSyncr.ActivityBuildLiveList"));
			startActivity(playIntent);
		} catch (Exception e) {
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		try {
			// determine which item was clicked on
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int position = info.position;

			// The add row gets no delete entry.
			if (position != rules.size())
			{
				menu.add(getString(StringIds2.delete));
			}
		} catch (Exception e) {
		}
	}

	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		try {
			// determine which item was clicked on
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int position = info.position;

			selectedPosition = position;
			showDialog(new DeletePlaylistDialog());
		} catch (Exception e) {
		}
		// Returns true even when the cast or the dialog fails, which marks the item as handled.
		return true;
	}

	public void showDialog(DialogFragment d)
	{
		Activity a = getActivity();
		// Activities of any other type show nothing, and a detached or finishing activity is
		// skipped.
		if (a != null && !a.isFinishing())
		{
			if (a instanceof ActivityMain)
			{
				((ActivityMain)a).showFragment(d);
			}
			else if (a instanceof ActivityTrackSyncBrowser)
			{
				((ActivityTrackSyncBrowser)a).showFragmentOnUi(d);
			}
		}
	}

	private void refreshAdapter()
	{
		adapter.refresh();
	}
}
