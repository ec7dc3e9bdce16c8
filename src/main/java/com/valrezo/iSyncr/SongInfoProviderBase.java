/*
 * Exposes song data through a read-only content provider. query delegates to
 * TrackDatabase.querySongs, while insert, update, delete and getType do nothing and return 0 or
 * null. onCreate publishes the provider's URI, read from a string resource, in the static
 * contentUri.
 */
package com.valrezo.iSyncr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class SongInfoProviderBase extends ContentProvider
{
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public boolean onCreate()
	{
		contentUri = Uri.parse(getContext().getString(StringIds.songInfoProviderUri));
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		synchronized (this)
		{
			// The first query acquires TrackDatabase under the provider's lock, and shutdown
			// releases it only if that happened.
			if (!initialized)
			{
				TrackDatabase.acquire();
				initialized = true;
			}
		}
		return TrackDatabase.querySongs(getContext(), projection, selection);
	}

	@Override
	public void shutdown()
	{
		synchronized (this)
		{
			if (initialized)
				TrackDatabase.release();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	private boolean initialized = false;

	public static Uri contentUri = null;
}
