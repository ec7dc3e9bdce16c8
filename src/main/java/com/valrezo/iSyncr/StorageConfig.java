/*
 * Keeps the storage scan in one static field shared by every caller in the process. scanStorage is
 * the single path that fills it, and initialize and all the other getters delegate to it, so they
 * differ only in name.
 */
package com.valrezo.iSyncr;

import android.content.Context;

import com.valrezo.tools.ScanResult;
import com.valrezo.tools.StorageVolumeScanner;

/**
 * The storage volume scan, made once and kept. Every getter returns that same result, never
 * null; reset drops it so the next call scans again.
 */
public class StorageConfig
{
	/**
	 * Read and written only under the class lock, through scanStorage and reset.
	 */
	private static ScanResult scanResult;

	/**
	 * Synchronized on the class, so two first calls on different threads scan only once; the
	 * second caller gets the stored result.
	 */
	public static synchronized ScanResult scanStorage(Context context)
	{
		if (scanResult == null)
			scanResult = StorageVolumeScanner.getVolumes(context);
		return scanResult;
	}

	/**
	 * Scans now, so later getters return the stored result without scanning.
	 */
	public static void initialize(Context context)
	{
		scanStorage(context);
	}

	/**
	 * Uses the same lock as scanStorage, so a reset cannot fall between its null check and its
	 * store. The context argument is not used.
	 */
	public static synchronized void reset(Context context)
	{
		scanResult = null;
	}

	public static ScanResult getScanResult(Context context)
	{
		return scanStorage(context);
	}

	public static ScanResult load(Context context)
	{
		return scanStorage(context);
	}

	public static ScanResult loadScanResult(Context context)
	{
		return scanStorage(context);
	}

	public static ScanResult scan(Context context)
	{
		return scanStorage(context);
	}

	public static ScanResult getStorage(Context context)
	{
		return scanStorage(context);
	}

	public static ScanResult getStorageInfo(Context context)
	{
		return scanStorage(context);
	}

	public static ScanResult getListener(Context context)
	{
		return scanStorage(context);
	}

	public static ScanResult loadStorage(Context context)
	{
		return scanStorage(context);
	}

	public static ScanResult getStorageScan(Context context)
	{
		return scanStorage(context);
	}
}
