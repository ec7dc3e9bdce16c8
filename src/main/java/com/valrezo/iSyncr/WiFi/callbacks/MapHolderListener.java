package com.valrezo.iSyncr.WiFi.callbacks;

/**
 * Callback that receives a MapHolder carrying a map of values.
 */
public interface MapHolderListener {

    void onHolderReceived(MapHolder holder);
}
