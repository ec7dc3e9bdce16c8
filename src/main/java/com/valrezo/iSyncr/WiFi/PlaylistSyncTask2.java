/*
 * Runnable that syncs one playlist at a given position through the supplied SyncManager. Failures
 * never escape run: a CustomException is passed on as is, and any other exception is reported with
 * the localized playlist sync error text.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.StringIds;

class PlaylistSyncTask2 implements Runnable {

    final ISyncrWiFiService           service;
    public volatile Playlist            playlist;
    public SyncManager syncManager;
    public  volatile int position;

    public PlaylistSyncTask2(final ISyncrWiFiService service, 
                                   final SyncManager thisSyncManager,
                                   int pos, Playlist playlist) 
    {
        super();
        this.service     = service;
        this.playlist       = null;
        this.syncManager = null;
        
        this.position = 1;
        
        this.syncManager = thisSyncManager;        
        
        this.position = pos;
        this.playlist = playlist;
    }

    @Override
    public void run() {
        try {
            syncManager.syncPlaylist(playlist, position);
        } catch (CustomException e){
            SyncEventDispatcher.notifyException(service, e);
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(service.getString(StringIds.playlistSyncError),e);
        }
    }
}
