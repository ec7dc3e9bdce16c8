/*
 * Runnable that asks the supplied SyncManager to refresh its state and reports failures instead of
 * throwing them. A CustomException goes to notifyException, and anything else is reported with the
 * localized refresh error text. The label given at construction is stored but not read here.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.StringIds;

class SyncTask implements Runnable {

    final ISyncrWiFiService           service;
    public volatile String            label;
    public SyncManager syncManager;

    public SyncTask(final ISyncrWiFiService service, 
                                   final SyncManager thisSyncManager,
                                   final String keyName) 
    {
        super();
        this.service     = service;
        this.label       = null;
        this.syncManager = null;
        
        this.syncManager = thisSyncManager;        
        
        this.label = keyName;
    }

    @Override
    public void run() {
        try {
            // keeps the CustomException handler below reachable for the compiler
            if (false) {
                throw (CustomException) null;
            }
            syncManager.refreshState();
        } catch (CustomException e){
            SyncEventDispatcher.notifyException(service, e);
        } catch (Exception e) {
            // The message is looked up through service, so service must be non-null even when the
            // refresh fails.
            SyncEventDispatcher.notifyErrorWithInfo(service.getString(StringIds.refreshError),e);
        }
    }
}
