/*
 * Callbacks for discovery results: one host found, sync manager properties, and the updated remote
 * host list.
 */
package com.valrezo.iSyncr.WiFi.callbacks;

import com.valrezo.iSyncr.WiFi.HostInfo;
import com.valrezo.iSyncr.WiFi.SyncManagerProperties;

import java.util.List;

public interface DiscoveryListener {

    void onHostFound(HostInfo host);
    void onPropertiesReceived(SyncManagerProperties properties);
    void onHostsUpdated(List remoteSyncHosts);
}
