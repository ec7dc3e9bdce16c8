/*
 * Static helpers that probe device storage: whether a secondary SD volume exists and can be
 * written on API 19 and later, whether media content URIs answer queries, and whether known eMMC
 * mount points exist. A single SecondaryStorageFinder is created lazily and shared by the SD
 * methods. Answers are cached in static Boolean fields where null means not yet checked.
 * resetCaches clears the query caches whenever the deep flag differs from the previous call. Most
 * methods that touch shared state are synchronized; canWriteToSd, getSdPath, getSecondaryPath and
 * checkSdWritable are not.
 */
package com.valrezo.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;

public class ExternalStorage
{
	/**
	 * The legacy SDK string parsed to a Float and compared against API levels such as 19f.
	 */
	public static final Float sdkVersion = Float.valueOf(Build.VERSION.SDK);
	public static final Uri playlistsUri = Uri.parse("content://media/external/audio/music_playlists/");
	private static final String[] allColumns = { "*" };
	/**
	 * Set by findWritableSdDir to the first eMMC mount that passes its check.
	 */
	private static File writableDir = null;
	private static final File[] emmcMounts = { new File("/mnt/emmc"), new File("/emmc"), new File("/media") };

	public ExternalStorage()
	{
	}

	public static final File externalDir = Environment.getExternalStorageDirectory();
	public static final String[] sdFolderNames = { "sd", "external_sd", "sdcard", "_ExternalSD", "sdcard-disk0", "sdcard2", "extra_sd",
			"ext_sd", "external/sdcard", "extStorages/SdCard" };

	public static final File[] knownSdPaths = { new File("/mnt/sdcard-ext"), new File("/mnt/sdcard1"), new File("/mnt/sdcard2"),
			new File("/mnt/Removable/MicroSD"), new File("/mnt/Removable/SD"), new File("/mnt/external_sd"), new File("/mnt/external"),
			new File("/mnt/external1"), new File("/mnt/storage"), new File("/mnt/extsd"), new File("/sdcard-ext"), new File("/sdcard2"),
			new File("/Removable/MicroSD"), new File("/Removable/SD"), new File("/external_sd"), new File("/mnt/extSdCard"),
			new File("/mnt/nand"), new File("/mnt/external_sdcard") };


	/**
	 * Filled on the first checkSdWritable call and never recomputed after that.
	 */
	private static Boolean writableCached = null;

	/**
	 * Answer from the finder; reused until a call passes deep=true.
	 */
	private static Boolean kitKatSdWritable = null;



	/**
	 * Created by whichever of canWriteToSd, getSdPath or getSecondaryPath runs first, then shared
	 * by all three.
	 */
	private static SecondaryStorageFinder cachedResolver = null;

	public static boolean canWriteToSd(Context ctx, boolean deep, LogListener error)
	{
		boolean result = false;
		// Below API 19 the result is false and the cache is left untouched.
		if (ExternalStorage.sdkVersion >= 19f)
		{
			// deep forces a fresh query that overwrites the cached answer.
			if (ExternalStorage.kitKatSdWritable == null || deep)
			{
				if (ExternalStorage.cachedResolver == null)
					ExternalStorage.cachedResolver = new SecondaryStorageFinder(new ExternalStorage());

				ExternalStorage.kitKatSdWritable = ExternalStorage.cachedResolver.hasSecondaryStorage(ctx, error);
			}
			result = ExternalStorage.kitKatSdWritable;
		}
		return result;
	}

	public static String getSdPath(Context ctx, LogListener error)
	{
		String result = null;
		// Returns null whenever DeviceCapabilities.isKitKat() is false.
		if (DeviceCapabilities.isKitKat())
		{
			if (ExternalStorage.cachedResolver == null)
				ExternalStorage.cachedResolver = new SecondaryStorageFinder(new ExternalStorage());

			result = ExternalStorage.cachedResolver.getBasePath(ctx, error);
		}
		return result;
	}
	
	public static String getSecondaryPath(Context ctx, LogListener error)
	{
		String result = null;
		if (DeviceCapabilities.isKitKat())
		{
			if (ExternalStorage.cachedResolver == null)
				ExternalStorage.cachedResolver = new SecondaryStorageFinder(new ExternalStorage());

			result = ExternalStorage.cachedResolver.getSecondaryPath(ctx, error);
		}
		return result;
	}
	
	public static boolean checkSdWritable(Context ctx, LogListener error)
	{
		if (ExternalStorage.writableCached == null)
		{
			// Set to false first, so any early exit below leaves false cached for the rest of the
			// process.
			ExternalStorage.writableCached = false;

			if (DeviceCapabilities.isKitKat())
			{
				if (ExternalStorage.canWriteToSd(ctx, false, error))
				{
					String sdPath = ExternalStorage.getSdPath(ctx, error);

					if (sdPath != null && sdPath.length() > 0)
					{
						// Stays set unless a test file can be written and removed again
						ExternalStorage.writableCached = true;
						// Any exception from the probe is swallowed and leaves the value set just
						// above.
						try
						{
							File rootDir = new File(sdPath);
							if (rootDir.canWrite())
							{
								// The probe file is named after the current time in milliseconds,
								// directly under the SD root.
								File testDir = new File(sdPath + "/" + System.currentTimeMillis());
								OutputStream output = FileUtils.openOutputStream(testDir);
								byte[] buffer = new String("TEst").getBytes();
								output.write(buffer);
								output.close();
								if (testDir.exists())
									if (testDir.delete())
										ExternalStorage.writableCached = false;
							}
						}
						catch (Exception e)
						{
						}

					}
				}
			}
		}
		return ExternalStorage.writableCached.booleanValue();
	}	

	/**
	 * Returns true only for an existing writable directory whose total size is above zero and
	 * which either has entries or lets a tmp subdirectory be created. Each rejection, including an
	 * exception, is reported to error when it is non-null.
	 */
	static boolean canWriteDir(File test, LogListener error)
	{
		boolean result = false;
		try
		{
			boolean goodCandiate = false;
			if (test.exists() && test.isDirectory() && test.canWrite())
			{
				StatFs stat = new StatFs(test.getAbsolutePath());
				// Both factors are widened to long before multiplying, so 4096-byte blocks times
				// 1,000,000 blocks does not overflow int.
				long size = (long) stat.getBlockSize() * (long) stat.getBlockCount();
				if (size > 0)
				{
					File list[] = test.listFiles();
					if (list != null && list.length > 0)
						goodCandiate = true;
					else
					{
						// An empty directory is proven writable by creating and then deleting a
						// tmp subdirectory.
						File p = new File(test.getAbsolutePath() + "/tmp");
						p.mkdirs();
						if (p.exists())
						{
							p.delete();
							goodCandiate = true;
						}
						else
						{
							goodCandiate = false;
							if (error != null)
								error.onLog("Don't add path because it really cannot be written to " + test);
						}
					}
				}
				else
				{
					if (error != null)
						error.onLog("Don't add path because it has no size " + test);
				}
			}
			else
			{
				if (error != null)
					error.onLog("Don't add path because it cannot be written to " + test);
			}
			if (goodCandiate)
				result = true;
		}
		catch (Exception e)
		{
			if (error != null)
				error.onLog("Don't add path because of error " + test);
		}

		return result;
	}

	public static boolean isSdAvailableLegacy() 
	{
		boolean result = true;
		// Below API 9 this reports true without asking the checker.
		if (sdkVersion < 9)
		{
			result = true;
		}
		else
		{
			RemovableStorageChecker checker = new RemovableStorageChecker(new ExternalStorage());
			result = checker.isRemovable();
		}
		return result;
	}

	public static boolean isSdRemovable() 
	{
		boolean result = false;
		// Below API 9 this reports false; otherwise it returns the EmulatedStorageChecker answer.
		if (sdkVersion < 9)
		{
			result = false;
		}
		else
		{
			EmulatedStorageChecker checker = new EmulatedStorageChecker(new ExternalStorage());
			result = checker.isEmulated();
		}
		return result;
	}

	/**
	 * The cursor is opened only to test the URI and is closed at once. A null cursor or any
	 * exception caches false until resetCaches clears it.
	 */
	public static synchronized boolean canQueryPlaylists(Context context)
	{
		if (ExternalStorage.playlistsQueryable == null)
		{
			try
			{
				// Set before the query so an exception still leaves false cached.
				playlistsQueryable = false;
				final Cursor cursor = context.getContentResolver().query(ExternalStorage.playlistsUri, null, null, null, null);
				if (cursor != null)
				{
					try
					{
						playlistsQueryable = true;
					}
					finally
					{
						cursor.close();
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
		return ExternalStorage.playlistsQueryable;
	}

	public static synchronized boolean canQueryPhoneStorage(Context context)
	{
		if (ExternalStorage.phoneStorageQueryable == null)
		{
			try
			{
				phoneStorageQueryable = false;
				// Asks MediaStore for the audio content URI of the volume named "phoneStorage".
				final Uri uri = MediaStore.Audio.Media.getContentUri("phoneStorage");
				final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
				if (cursor != null)
				{
					try
					{
						phoneStorageQueryable = true;
					}
					finally
					{
						cursor.close();
					}
				}

			}
			catch (Exception ex)
			{
			}
		}
		return ExternalStorage.phoneStorageQueryable;
	}

	/**
	 * Clears caches when deep changes, then picks the first eMMC mount that exists and is
	 * writable, or merely exists when deep is set. Below API 11 deep is ignored. When nothing
	 * matches, writableDir keeps its previous value and the result is false.
	 */
	public static synchronized boolean findWritableSdDir(boolean deep)
	{
		boolean result = false;
		resetCaches(deep);

		if (sdkVersion < 11)
			deep = false;

		for (File dir : emmcMounts)
		{
			if (dir.exists() && (dir.canWrite() || deep))
			{
				writableDir = dir;
				result = true;
				break;
			}
		}

		return result;
	}

	public static synchronized boolean isMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static synchronized boolean isStorageAvailable(boolean deep)
	{
		resetCaches(deep);
		// findWritableSdDir calls resetCaches again with the same flag, which then clears nothing.
		// Storage counts as available when an eMMC mount matched, otherwise only when primary
		// storage is mounted.
		return findWritableSdDir(deep) ? true : isMounted();
	}

	private static Boolean lastStateFlag = null;

    /**
     * Clears only when deep differs from the last call or on the first call; for example calls
     * with true, true, false clear on the first and third.
     */
    private static void resetCaches(boolean deep)
    {
        if (ExternalStorage.lastStateFlag == null || ExternalStorage.lastStateFlag.booleanValue() != deep)
        {
            ExternalStorage.lastStateFlag = deep;
            ExternalStorage.playlistsQueryable = null;
            ExternalStorage.phoneStorageQueryable = null;
            ExternalStorage.cachedRoot = null;
            ExternalStorage.cachedRemovable = null;
            ExternalStorage.cachedEmulated = null;
            ExternalStorage.cachedSdPath = null;
        }
    }

	/**
	 * Each of these caches is cleared by resetCaches; null means not yet known.
	 */
	private static Boolean playlistsQueryable = null;
	private static Boolean phoneStorageQueryable = null;
	private static File cachedRoot = null;
	private static Boolean cachedRemovable = null;
	private static Boolean cachedEmulated = null;
	private static File cachedSdPath = null;

    static String primaryPath = null;

    static String secondaryPath = null;

	private static final String[] mediaFolders = { "DCIM", "100Media", "IMPORTED" };
}
