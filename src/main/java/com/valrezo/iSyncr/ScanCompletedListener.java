package com.valrezo.iSyncr;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Ends SyncService's wait for a file scan by clearing its busy flag.
 */
class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    ScanCompletedListener(SyncService service) {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        SyncService.busy = false;
    }
}
