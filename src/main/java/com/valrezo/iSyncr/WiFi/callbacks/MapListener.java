package com.valrezo.iSyncr.WiFi.callbacks;

import java.util.Map;

/**
 * Callback that receives a map of values when one arrives.
 */
public interface MapListener {

    void onMapReceived(Map map);
}
