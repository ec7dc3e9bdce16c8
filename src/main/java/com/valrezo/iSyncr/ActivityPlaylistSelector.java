/*
 * Lists playlists in a filterable ListView and exports the tapped one through
 * ExportPlaylistService. The playlists list backs the adapter; onResume empties it and starts a
 * PlaylistLoaderRunnable thread, and a tap removes the chosen entry before starting its export. A
 * single indeterminate ProgressDialog covers loading, and dismissLoading closes it only once
 * ExportPlaylistService.isExporting is false.
 */
package com.valrezo.iSyncr;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityPlaylistSelector extends SherlockListActivity
{

	/**
	 * Static, so every instance shares the last inflater set and the default icon, which is
	 * decoded only once.
	 */
	static LayoutInflater inflater = null;
	static Bitmap defaultIcon = null;
	private PlaylistAdapter adapter = null;
	List<PlaylistItem> playlists;
	private ProgressDialog loadingDialog = null;

	public ActivityPlaylistSelector()
	{
		playlists = new ArrayList<PlaylistItem>();
	}

	/*
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		if (defaultIcon == null)
			defaultIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.playlist_icon);
		Toast.makeText(this, getString(StringIds.playlist_selector_hint), Toast.LENGTH_SHORT).show();
		setContentView(LayoutIds.activity_playlist_selector);
		inflater = LayoutInflater.from(this);
		adapter = new PlaylistAdapter(this, this, LayoutIds.playlist_row, ViewIds.playlist_name, playlists);
		setListAdapter(adapter);
		getListView().setTextFilterEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setIcon(DrawableIds.app_icon);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Emptied on every resume before the loader thread starts, and the loading dialog goes up
		// right after.
		playlists.clear();
		Thread plLoad = new Thread(new PlaylistLoaderRunnable(this));
		plLoad.start();
		showLoading();
		// While an export is in progress dismissLoading keeps the dialog open, so an
		// ExportWaitRunnable thread is started as well.
		if (ExportPlaylistService.isExporting)
		{
			loadPlaylists();
		}
		ISyncrApp.trackObject(this);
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
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		try
		{
			// Taps are ignored while an export runs. The entry is read before it is removed, so
			// position still points at the tapped row; e.g. tapping row 2 exports that playlist
			// and the row below shifts up to 2.
			if (!ExportPlaylistService.isExporting)
			{
				showLoading();
				loadPlaylists();
				PlaylistItem data = playlists.get(position);

				Toast.makeText(this, String.format(getString(StringIds.exporting_playlist), data.text), Toast.LENGTH_SHORT).show();
				playlists.remove(position);
				ExportPlaylistService.startExport(this, data.text, "");
				refreshList();
			}
		}
		catch (Exception e)
		{
		}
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

	private void loadPlaylists()
	{
		Thread plLoad = new Thread(new ExportWaitRunnable(this));
		plLoad.start();
	}

	/**
	 * Synchronized with showLoading on the activity; leaves the dialog up while an export is
	 * running, so a later call has to close it.
	 */
	final synchronized void dismissLoading()
	{
		try
		{

			if ((!ExportPlaylistService.isExporting) && (loadingDialog != null))
				loadingDialog.dismiss();
		}
		catch (Exception e)
		{
		}
	}

	final void refreshList()
	{
		adapter.notifyDataSetChanged();
	}

	/**
	 * Dismisses any earlier dialog before making a new one, so at most one loading dialog is
	 * referenced at a time.
	 */
	private synchronized void showLoading()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new ProgressDialog(this);
		String msg = this.getString(StringIds.loading);
		loadingDialog.setMessage(msg);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setOnCancelListener(new PlaylistCancelListener(this));
		loadingDialog.show();
	}
}
