/*
 * Callback that receives the current list of hosts whenever it changes.
 */
package com.valrezo.iSyncr.WiFi;

import java.util.List;

public interface HostListListener {
    void onHostsChanged(List newHosts);
}
