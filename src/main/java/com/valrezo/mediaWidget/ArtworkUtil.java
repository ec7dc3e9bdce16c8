/*
 * Copies a track's album artwork into the app-private file named artwork, and shrinks and
 * re-encodes the copy when it is large. saveTrackArtwork checks the ids and saveArtworkForIds
 * chooses the source and its fallbacks. The source methods open a stream, which saveArtworkStream
 * copies with copyStream and resizes through saveBitmapToFile. Each path writes that same file
 * name, so every call replaces the previous artwork.
 */
package com.valrezo.mediaWidget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.iSyncr.ISyncrApp;
import com.valrezo.shared.Track;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArtworkUtil
{
	/**
	 * A single 100000-byte buffer that copyStream reuses on every call instead of allocating one
	 * per copy.
	 */
	static final byte[] buffer = new byte[100000];

	public static void saveTrackArtwork(Context context, Track track)
			throws IOException 
	{
		Thread.yield();
		// Artwork is looked up only when the song id is valid or the album id is non-negative;
		// otherwise the call does nothing.
		if (track.getAndroidSongID().isValid() || track.getAlbumID() >= 0) 
		{
			Thread.yield();
			saveArtworkForIds(context, track.getAndroidSongID(), track.getAlbumID());
		} 
	}

	private static void saveArtworkForIds(Context context, SongIdentifier id,
			long album_id) throws IOException 
	{
		Thread.yield();
		if (album_id < 0 && !id.isValid())
			throw new IllegalArgumentException("Must specify an album or a song id");
		// A valid song id is tried first through the song's own art URI. Any exception there falls
		// back to album-id art on the storage the song lives on.
		if (id.isValid()) 
		{
			try
			{
				saveArtworkFromIdentifier(context, id);
			}
			catch (Exception e) // fall back to the album art of the song's storage
			{
				if (id.isPhoneStorage())
				{
					final Uri artworkUri = Uri.parse("content://media/phoneStorage/audio/albumart");
					saveArtworkFromUri(context, artworkUri, album_id);
				}
				else
				{
					final Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
					saveArtworkFromUri(context, artworkUri, album_id);
				}
			}
		}
		else
		{
			// Without a valid song id, external album art is tried first, and phone storage only
			// if that throws.
			try
			{
				saveArtworkFromUri(context, Uri.parse("content://media/external/audio/albumart"), album_id);
			}
			catch (Exception e)
			{
				saveArtworkFromUri(context, Uri.parse("content://media/phoneStorage/audio/albumart"), album_id);
			}
		}
	}

	private static void saveArtworkFromIdentifier(Context context, SongIdentifier id) throws Exception
	{
		Thread.yield();
		Uri artworkUri = id.getAlbumArtUri();
		ParcelFileDescriptor pf = context.getContentResolver().openFileDescriptor(artworkUri, "r");
		// Each null or invalid step throws a bare Exception so that saveArtworkForIds takes its
		// fallback; the descriptor is closed in finally either way.
		try
		{
			if (pf != null)
			{
				FileDescriptor fd = pf.getFileDescriptor();
				if (fd != null && fd.valid())
				{
					InputStream stream = new FileInputStream(fd);
					if (stream != null)
						saveArtworkStream(context, stream);
					else
						throw new Exception();
				}
				else
					throw new Exception();
			}
			else
				throw new Exception();
		}
		finally
		{
			if (pf != null)
				pf.close();
		}
	}

	private static void saveArtworkFromUri(Context context, Uri artworkUri, long albumId)
			throws IOException 
	{
		Thread.yield();
		Uri albumArtUri = ContentUris.withAppendedId(artworkUri, albumId);
		ContentResolver contentResolver;
		// Only fetching the resolver happens under ISyncrApp.databaseLock; the stream is opened
		// after the lock is released.
		synchronized (ISyncrApp.databaseLock)
		{
			contentResolver = context.getContentResolver();
		}
		saveArtworkStream(context, contentResolver.openInputStream(albumArtUri));
	}

	private static void saveArtworkStream(Context context, InputStream stream)
			throws IOException 
	{
		FileOutputStream outStream = context.openFileOutput("artwork", Context.MODE_PRIVATE);
		// copyStream closes both streams, so the raw bytes are on disk before the size check.
		copyStream(stream, outStream);
		File artFile = context.getFileStreamPath("artwork");
		long artFileSize = artFile.length();
		// if the image is over 245k, resize it
		if (artFileSize > 245000)
		{
			// Files of 245000 bytes or less keep the raw copy, as does a large file that cannot be
			// decoded.
			Bitmap source = BitmapFactory.decodeFile(artFile.getAbsolutePath());
			if (source != null)
			{
				Float height = (float) source.getHeight();
				Float width = (float) source.getWidth();

				// Scaling keeps the aspect ratio and brings the longer side to 350, e.g. 1000 wide
				// by 700 high gives a factor of 0.35 and a 350 by 245 result.
				if ((height > 350) || (width > 350))
				{
					Matrix matrix = new Matrix();
					// we always want to resize the largest dimension to 350
					// and the smaller one dynamically
					if (height > width)
					{
						float scaleValue = 350 / height;
						matrix.postScale(scaleValue, scaleValue);
					}
					else
					{
						float scaleValue = 350 / width;
						matrix.postScale(scaleValue, scaleValue);
					}
					// Create a new bitmap and leave the original alone.
					Bitmap bm = Bitmap.createBitmap(source, 0, 0, width.intValue(), height.intValue(), matrix, true);
					source = bm;
				}

				saveBitmapToFile(context, "artwork", source);
				outStream.close();
			}
		}
	}

	/**
	 * Tries PNG, then JPEG, then PNG of an unfiltered same-size copy, and returns false only if
	 * all three fail; both fallbacks write to the file named artwork, not to fileName.
	 */
	public static boolean saveBitmapToFile(Context context, String fileName, Bitmap bitmapImage) throws IOException
	{
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try
		{
			boolean compress = bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			if (!compress)
			{
				fos.close();
				fos = context.openFileOutput("artwork", Context.MODE_PRIVATE);
				compress = bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				if (!compress) 
				{
					fos.close();
					Bitmap bm24 = Bitmap.createScaledBitmap(bitmapImage, bitmapImage.getWidth(), bitmapImage.getHeight(), false);
					fos = context.openFileOutput("artwork", Context.MODE_PRIVATE);
					compress = bm24.compress(Bitmap.CompressFormat.PNG, 100, fos);
					if (!compress) 
						return false;
				}
			}
			fos.close();
			return true;
		}
		finally
		{
			fos.close();
		}
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException
	{
		try
		{
			int bytesRead;
			// Reads until read returns -1 and writes only bytesRead bytes each time, so a short
			// final read copies no stale buffer contents.
			while ((bytesRead = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, bytesRead);
			}
		}
		finally
		{
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		}
	}
}
