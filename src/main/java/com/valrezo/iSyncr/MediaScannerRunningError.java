package com.valrezo.iSyncr;

/**
 * Thrown by MediaSyncer.checkNotScanning while the media scanner runs, to abort the sync pass.
 */
public class MediaScannerRunningError extends Exception {
}
