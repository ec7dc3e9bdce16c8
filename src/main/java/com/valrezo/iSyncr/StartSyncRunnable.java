/*
 * Runs one sync attempt on a worker thread. It acts only when both the shared service and the host
 * are set, may inspect the SD card sync folder, and otherwise calls startSyncWith.
 */
package com.valrezo.iSyncr;

import com.crashlytics.android.d;
import com.valrezo.iSyncr.WiFi.ISyncrWiFiService;
import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.iSyncr.WiFi.SyncFileUtils;
import com.valrezo.tools.DeviceCapabilities;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.ScanResult;
import com.valrezo.tools.StorageVolumeScanner;

import java.io.File;

/**
 * Starts a sync with the current host, unless the SD card sync folder
 * already holds more than five files, in which case a dialog is shown.
 */
class StartSyncRunnable implements Runnable
{
    final StartSyncClickListener listener;
    StartSyncRunnable(StartSyncClickListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        try
        {
            ISyncrWiFiService service = SyncFragment.service;
            // With no bound service or no chosen host, the attempt ends silently.
            if (service != null && SyncFragment.hostInfo != null)
            {
                boolean err = false;

                // check for drive and files
                if (DeviceCapabilities.hasHoneycomb())
                {
                    if (ExternalStorage.canWriteToSd(SyncFragment.service, true, new Log2()))
                    {
                        if (ExternalStorage.checkSdWritable(SyncFragment.service, new Log2()))
                        {
                            boolean ok = listener.fragment.isSyncAllowed();
                            if (ok)
                            {
                                // check for drive contents
                                ScanResult destVolume = StorageVolumeScanner.getVolumes(service);
                                // The path is the SD card root resolved from the scanned volumes,
                                // then a slash, then the sync folder name.
                                String destFolder = SyncFileUtils.resolveDriveRoot(service, PlaylistSyncDrive.SDCard, destVolume) + "/" + AppUtils.getSyncrFolderName3(service);
                                File target = new File(destFolder);
                                if (target.exists() && target.isDirectory())
                                {
                                    File[] files = target.listFiles();
                                    // Example: 6 entries show the dialog and skip the sync, while
                                    // exactly 5 still sync. Subfolders count as entries too.
                                    if (files.length > 5)
                                    {
                                        final WifiDialogFragment msg = new WifiDialogFragment();
                                        listener.fragment.showDialogFragment(msg);
                                        err = true;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!err)
                {
                    service.startSyncWith(SyncFragment.hostInfo);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from startSyncWith, ends the attempt and is passed to
            // d.a.
            d.a(e);
        }
    }
}
