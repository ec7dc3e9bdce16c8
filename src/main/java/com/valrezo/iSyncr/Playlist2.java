/*
 * Wraps one MediaStore playlist row. The constructor copies the data path, id and name columns
 * from the cursor's current row and builds member and playlist content URIs from the id. An
 * instance can then rebuild members into a stored playlist, delete its own playlist, or match one
 * by name.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

class Playlist2 {
	/**
	 * These defaults stay when the cursor has no such column.
	 */
	String path = "userCreated";
	String id = "-1";
	String name = "none";
	Uri membersUri = null;
	Uri playlistUri = null;

	Playlist2(Cursor c)
	{
		for (String k : c.getColumnNames())
		{
			String v = c.getString(c.getColumnIndex(k));
			if (k.equals(android.provider.MediaStore.Audio.Playlists.DATA))
			{
				if (v != null)
				{
					// A null path keeps the default, while an empty path is stored as "blank".
					if (v.equals(""))
						v = "blank";
					path = v;
				}
			}
			else if (k.equals(android.provider.MediaStore.Audio.Playlists._ID))
			{
				id = v;
			}
			else if (k.equals(android.provider.MediaStore.Audio.Playlists.NAME))
			{
				name = v;
			}
		}
		
		membersUri = Uri.parse("content://media/external/audio/music_playlists/" + id + "/members");
		playlistUri = Uri.parse("content://media/external/audio/music_playlists/" + id);
	}
	
	public void addTo(Context c, PlaylistInfo sp) {
		// The id must parse as a long; the default "-1" is passed through as -1.
		MediaCounter.rebuildPlaylistMembers(c, sp.playlistId, Long.parseLong(id));
	}
	
	public void clear(Context c) {
		// Deletion holds the app-wide database lock so it does not overlap other database work
		// under the same lock.
		synchronized (ISyncrApp.databaseLock)
		{
			c.getContentResolver().delete(playlistUri, null, null);
		}
	}

	public boolean matches(PlaylistInfo sp) {
		if (name.equals(sp.getName()))
			return true;
		return false;
	}
}
