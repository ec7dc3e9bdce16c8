package com.valrezo.iSyncr.WiFi.callbacks;

/**
 * Callback reporting a status change, with a flag, for the item with the given id.
 */
public interface TrackStatusListener {

    void onStatusChanged(String id, int status, boolean flag);
}
