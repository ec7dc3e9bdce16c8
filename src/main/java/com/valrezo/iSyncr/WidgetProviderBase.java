/*
 * A content provider whose only working operation is openFile. It returns a read-only descriptor
 * for the app-private file "artwork", whatever the URI or mode requested. delete, insert, query,
 * update and getType do nothing and return 0 or null. onCreate parses artworkUri from a string
 * resource into a static field.
 */
package com.valrezo.iSyncr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

public class WidgetProviderBase extends ContentProvider
{    
	public static Uri artworkUri = null;
	
	@Override
	public ParcelFileDescriptor openFile (Uri uri, String mode)
	{
		ParcelFileDescriptor ret = null;
		try
		{
			File f = getContext().getFileStreamPath("artwork");
			// With no artwork file, or on any error (which is logged), the caller receives null.
			if(f.exists())
			{
				ret = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
			}
		}
		catch (Exception e)
		{
		    com.crashlytics.android.Crashlytics.logException(e);
		    Log2.logException(e);
		}
		return ret;
	}

	@Override
	public int delete(Uri arg0, String arg1, String[] arg2)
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
		// Stored statically, so other code can use the URI without holding the provider instance;
		// it stays null until the provider is created.
		artworkUri = Uri.parse(getContext().getString(StringIds.artwork_uri));
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
