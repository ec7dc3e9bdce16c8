/*
 * Loads playlists in the background on each resume and shows a blocking progress dialog until
 * PopulateListRunnable fills the list. A click removes the row and starts an export, after which
 * ShowProgressDelayedRunnable polls ExportPlaylistService.isExporting and hides the dialog once
 * that flag clears. hideProgress does nothing while an export runs, so the dialog stays up until
 * both the loading and the export are done.
 */
package com.valrezo.iSyncr;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device playlists that have members and exports the one picked.
 */
public class PlaylistSelectorFragment extends SherlockListFragment {

	/**
	 * Static so that PlaylistAdapter2 can inflate rows; it is replaced on each onCreate.
	 */
	static LayoutInflater inflater = null;

	/**
	 * Decoded once in onCreate and shared by all instances.
	 */
	static Bitmap icon = null;
	private PlaylistAdapter2 adapter = null;
	/**
	 * This is the adapter's backing list, so it is changed only on the UI thread, where
	 * PopulateListRunnable and clicks run.
	 */
	List playlists = new ArrayList();

	private ProgressDialog progressDialog = null;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (icon == null)
			icon = BitmapFactory.decodeResource(getResources(), DrawableIds.playlist_icon);

		Toast.makeText(getActivity(), getString(StringIds2.playlist_selector_hint), Toast.LENGTH_SHORT).show();

		inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflator, android.view.ViewGroup container, Bundle savedInstanceState)
	{
		View mainView = null;
		try {
			// Build the main view.
			mainView = inflator.inflate(LayoutIds.list_fragment, null);

			// setup the adapter
			adapter = new PlaylistAdapter2(this, getActivity(), LayoutIds.playlist_row, ViewIds.row_name,
					playlists);
			setListAdapter(adapter);
		} catch (Exception e) {
			mainView = null;
		}
		return mainView;
	}

	public void onResume()
	{
		super.onResume();

		getListView().setTextFilterEnabled(true);

		// Cleared before the loader starts so that old names are not shown while loading; the
		// loader replaces the contents again when it finishes.
		playlists.clear();
		new Thread(new LoadPlaylistsRunnable(this)).start();
		showProgress();

		// Resuming during an export restarts the poller, so the dialog hides when that export
		// ends.
		if (ExportPlaylistService.isExporting)
		{
			startLoading();
		}

		ISyncrApp.trackScreen("PlaylistSelector");
	}

	/**
	 * Here's what we do when the user clicks on a playlist.
	 */
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		try {
			FragmentActivity a = getActivity();
			if (a != null && !ExportPlaylistService.isExporting)
			{
				showProgress();
				startLoading();
				// The item is read before the remove call, because removal shifts the later rows
				// down.
				TextHolder tv = (TextHolder)playlists.get(position);
				Toast.makeText(a, String.format(getString(StringIds2.exporting_playlist), tv.text), Toast.LENGTH_SHORT).show();
				playlists.remove(position);
				// The list is refreshed after the export starts; the removed row is not added back
				// here.
				ExportPlaylistService.startExport(a, tv.text, "");
				refreshList();
			}
		} catch (Exception e) {
		}
	}

	private void startLoading()
	{
		Thread t = new Thread(new ShowProgressDelayedRunnable(this));
		t.start();
	}

	final synchronized void hideProgress()
	{
		try {
			if (!ExportPlaylistService.isExporting)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}

	final void refreshList()
	{
		adapter.notifyDataSetChanged();
	}

	private synchronized void showProgress()
	{
		// Dismissing the previous dialog keeps only one on screen, since this runs on every resume
		// and every click.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(getActivity());
		final String text = getString(StringIds2.please_wait);
		progressDialog.setMessage(text);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
