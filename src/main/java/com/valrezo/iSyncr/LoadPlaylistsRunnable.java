/*
 * Builds, on a background thread, the names of playlists that have at least one member, and hands
 * them to the UI thread. It reads names and ids from the media store playlists, then from phone
 * storage when that can be queried, keeping the first id seen for each name. It then counts
 * members per name. The result reaches PlaylistSelectorFragment through PopulateListRunnable,
 * which also hides the progress dialog.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Playlists;

import com.valrezo.tools.CaseInsensitiveMap;
import com.valrezo.tools.Database.MediaStoreUpdater;
import com.valrezo.tools.ExternalStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LoadPlaylistsRunnable implements Runnable {

	final PlaylistSelectorFragment owner;

	LoadPlaylistsRunnable(PlaylistSelectorFragment activity)
	{
		super();
		owner = activity;
	}

	public void run()
	{
		Cursor internalCursor = null;
		Cursor externalCursor = null;

		String[] mCursorColumns = new String[] {
				Playlists.NAME, Playlists._ID
		};
		// Only the query holds the shared database lock; the member counting further down runs
		// outside it.
		synchronized (ISyncrApp.databaseLock)
		{
			internalCursor = MediaStoreUpdater.safeQuery(owner.getActivity(), Playlists.EXTERNAL_CONTENT_URI, mCursorColumns, null);
		}
		CaseInsensitiveMap ht = new CaseInsensitiveMap();
		// Names whose id was read from phone storage.
		CaseInsensitiveMap onPhone = new CaseInsensitiveMap();

		if (internalCursor != null)
		{
			boolean mEOF = false;
			try {
				if (internalCursor.moveToFirst())
				{
					String name = null;
					int id = -1;
					// Each pass reads the current row, records whether it was the last, then
					// advances, so the loop ends right after the last row is read.
					while (!mEOF)
					{
						name = internalCursor.getString(0);
						id = internalCursor.getInt(1);
						if (name != null)
						{
							// The first id for a name wins, and a later duplicate row is skipped.
							if (!ht.containsKey(name))
							{
								ht.put(name, id);
							}
						}
						mEOF = internalCursor.isLast();
						internalCursor.moveToNext();
					}
				}
			} finally {
				internalCursor.close();
			}
		}

		if (ExternalStorage.canQueryPhoneStorage(owner.getActivity()))
		{
			synchronized (ISyncrApp.databaseLock)
			{
				externalCursor = MediaStoreUpdater.safeQuery(owner.getActivity(), MediaCounter.phoneStoragePlaylistsUri, mCursorColumns, null);
			}

			if (externalCursor != null)
			{
				boolean mEOF = false;
				try {
					if (externalCursor.moveToFirst())
					{
						String name = null;
						int id = -1;
						while (!mEOF)
						{
							name = externalCursor.getString(0);
							id = externalCursor.getInt(1);
							if (name != null)
							{
								// A name already read by the first query keeps its first id and is
								// not marked as being on phone storage.
								if (!ht.containsKey(name))
								{
									ht.put(name, id);
									onPhone.put(name, id);
								}
							}
							mEOF = externalCursor.isLast();
							externalCursor.moveToNext();
						}
					}
				} finally {
					externalCursor.close();
				}
			}
		}

		// keep only playlists that have at least one member
		List names = new ArrayList();
		// Each id is counted only on the provider it was read from.
		Iterator keySetIterator = ht.keySet().iterator();
		while (keySetIterator.hasNext())
		{
			String name = (String)keySetIterator.next();
			int playlistID = (Integer)ht.get(name);
			Uri temp = Uri.withAppendedPath(Playlists.EXTERNAL_CONTENT_URI, playlistID + "/members");
			// Example: a name found only in phone storage with id 5 skips this count and is
			// counted from the phone storage members of playlist 5; a name seen in the first query
			// is counted only there.
			long rowCount = onPhone.containsKey(name) ? 0 : MediaCounter.countRows(owner.getActivity(), temp);
			if (onPhone.containsKey(name))
			{
				temp = Uri.withAppendedPath(MediaCounter.phoneStoragePlaylistsUri, playlistID + "/members");
				rowCount += MediaCounter.countRows(owner.getActivity(), temp);
			}

			if (rowCount > 0)
			{
				names.add(name);
			}
		}
		Activity a = owner.getActivity();
		// No result is posted once the fragment has detached from its activity.
		if (a != null)
		{
			a.runOnUiThread(new PopulateListRunnable(owner, names));
		}
	}
}
