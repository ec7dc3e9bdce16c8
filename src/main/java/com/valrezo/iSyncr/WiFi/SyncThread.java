/*
 * Runs one complete sync for a SyncManager's host, whether started as a Runnable or as a Callable.
 * It runs only when the shared static lock is free, and it loops over fresh SyncOperation passes
 * while the manager's syncing flag is set again. Each outcome is stored as a status string with a
 * date and time. Cleanup, broadcasts and the media scan run in a finally block, and the lock is
 * released even when that cleanup throws.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Intent;

import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.AppUtils;
import com.valrezo.tools.DeviceCapabilities;
import com.valrezo.tools.FileUtils;

import java.net.SocketException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class SyncThread implements Runnable, Callable {
    /**
     * Set to true only by a run that got the lock, so a call that found another sync already
     * running leaves it false.
     */
    public Boolean finished;
    com.valrezo.iSyncr.WiFi.callbacks.PlaylistListener listener;
    final SyncManager manager;

    @Override // java.util.concurrent.Callable
    public Object call() {
        return doSync();
    }

    public SyncThread(SyncManager manager, com.valrezo.iSyncr.WiFi.callbacks.PlaylistListener playlistListener) {
        this.manager = manager;
        this.listener = null;
        this.finished = false;
        this.listener = playlistListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        performSync();
    }

    /**
     * Always returns false, whatever the outcome of the sync.
     */
    public Boolean doSync() {
        performSync();
        return false;
    }

    private void performSync() {
        // When another thread holds the lock, this returns at once without syncing or changing any
        // status.
        if (SyncManager.staticLock.tryLock()) {
            // currentHost is set only while the lock is held, and it is cleared in the finally
            // block below.
            SyncManager.currentHost = this.manager.host;
            AppUtils.addHostInfo(this.manager.service, this.manager.host);
            try {
                SyncEventDispatcher.notifyStart(this.manager.service, this.manager.host);
                // Repeat while another sync was requested during the current pass.
                do {
                    // The flag is cleared before each pass, so only a request made during this
                    // pass causes one more loop.
                    this.manager.syncing = false;
                    this.manager.playlistManager.reload();
                    // Only playlists whose keys appear in the active status map are synced.
                    Map statusMap = this.manager.statusTracker.getActive();
                    List playlists = this.manager.playlistManager.getItemsIn(statusMap.keySet());
                    SyncFileUtils.checkInterrupted(this.manager.service);
                    SyncOperation syncOperation = new SyncOperation(this.manager.dataSource, this.manager.service, playlists, statusMap, this.listener);
                    try {
                        syncOperation.sync();
                    } finally {
                        // Releasing the operation in a finally block ensures each pass frees its
                        // resources even when sync throws.
                        syncOperation.release();
                    }
                } while (this.manager.syncing);
                String status = this.manager.service.getString(StringIds.syncCompleted) + " " + DateFormat.getDateTimeInstance().format(new Date());
                AppUtils.setSyncStatus(this.manager.service, status);
            } catch (CustomException e) {
                SyncEventDispatcher.notifyException(this.manager.service, e);
            } catch (InterruptedException e) {
                String status = this.manager.service.getString(StringIds.syncCancelled) + " " + DateFormat.getDateTimeInstance().format(new Date());
                AppUtils.setSyncStatus(this.manager.service, status);
                SyncEventDispatcher.notifyException(this.manager.service, new CustomException(this.manager.service.getString(StringIds.syncInterruptedMessage), 10, 4));
            } catch (SocketException e) {
                String status = this.manager.service.getString(StringIds.syncFailed) + " " + DateFormat.getDateTimeInstance().format(new Date());
                AppUtils.setSyncStatus(this.manager.service, status);
                SyncEventDispatcher.notifyErrorWithInfo(this.manager.service.getString(StringIds.errorTitle), e);
            } catch (Throwable th) {
                String status = this.manager.service.getString(StringIds.syncFailed) + " " + DateFormat.getDateTimeInstance().format(new Date());
                AppUtils.setSyncStatus(this.manager.service, status);
                if (th instanceof Exception) {
                    SyncEventDispatcher.notifyErrorWithInfo(this.manager.service.getString(StringIds.unknownErrorTitle), (Exception) th);
                }
            } finally {
                try {
                    // Cleanup steps run in order, and an exception from the notify step is ignored
                    // so that the broadcast and scan still run.
                    SyncFileUtils.deleteTempFiles(this.manager.service, this.manager.dataSource.getListener());
                    try {
                        SyncEventDispatcher.notifyService(this.manager.service);
                    } catch (Exception e) {
                    }
                    if (DeviceCapabilities.shouldBroadcastFinish()) {
                        this.manager.service.sendBroadcast(new Intent("com.valrezo.sync_finished"));
                    }
                    FileUtils.scanStorage(this.manager.service);
                } finally {
                    // The nested finally ensures the lock is released and finished is set even if
                    // the cleanup above throws.
                    this.finished = true;
                    SyncManager.staticLock.unlock();
                    SyncManager.currentHost = null;
                }
            }
        }
    }
}
