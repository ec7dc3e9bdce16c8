/*
 * Runs on the UI thread with the names from LoadPlaylistsRunnable. It replaces the fragment's
 * playlists with one TextHolder per name, refreshes the list, then hides the progress dialog
 * unless an export is running.
 */
package com.valrezo.iSyncr;

import java.util.Iterator;
import java.util.List;

class PopulateListRunnable implements Runnable {
	final PlaylistSelectorFragment owner;
	List names = null;

	public PopulateListRunnable(PlaylistSelectorFragment playlistSelectorFragment, List names)
	{
		owner = playlistSelectorFragment;
		this.names = names;
	}

	public void run()
	{
		owner.playlists.clear();
		Iterator it = names.iterator();
		while (it.hasNext())
		{
			TextHolder affh = new TextHolder();
			affh.text = (String)it.next();
			owner.playlists.add(affh);
		}
		owner.refreshList();
		owner.hideProgress();
	}
}
