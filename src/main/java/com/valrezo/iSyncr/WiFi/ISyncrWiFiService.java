/*
 * Runs sync work for hosts, keeping one SyncManager per HostInfo in syncManagers and doing each
 * job on a new thread. Its public methods, reachable through the ServiceBinder from onBind, wrap
 * the host's manager in a task object and start it, reporting any exception as an error event
 * through SyncEventDispatcher. A full sync arrives as an intent with an action, such as
 * startSyncWith sends: handleIntent takes runLock and starts SyncStarter, and the lock stays held
 * until finishSync runs, either from a PrivateMethod intent like requestStop sends or when
 * starting the thread fails.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.Parcelable;

import com.valrezo.iSyncr.AppUtils;
import com.valrezo.iSyncr.StringIds;
import com.valrezo.tools.Logger;
import com.valrezo.tools.ServiceHelpers.NotificationService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class ISyncrWiFiService extends NotificationService {
    /**
     * Value of the PrivateMethod extra that makes handleIntent run finishSync.
     */
    private static final int MODE_FINISH_SYNC = 0;

    /**
     * Static, so at most one sync holds it across all service instances; tryLock turns a second
     * start request during a sync into a no-op.
     */
    private static final ReentrantLock runLock = new ReentrantLock();

    static boolean syncing = false;
    static HostInfo currentHost = null;

    public static boolean isSyncing() {
        return syncing;
    }

    public static HostInfo getCurrentHost() {
        return currentHost;
    }

    /**
     * Set in onCreate and cleared in onDestroy, so it is null before the service is created and
     * after it is destroyed.
     */
    public static ISyncrWiFiService instance = null;
    private static int startId = 0;
    private final int timeoutMillis = 60000;
    /**
     * Keyed by HostInfo, so lookups go by HostInfo.equals and hashCode, hostname and library name
     * ignoring case; values are SyncManager instances.
     */
    Map syncManagers;

    public ISyncrWiFiService() {
        super("iSyncrWiFi");
        this.syncManagers = new HashMap();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WifiHostFinder.startScanning(this);
        instance = this;
        // Debuggable builds turn logging on, which also makes CustomException show full stack
        // traces.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Logger.enableLogging();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return new ServiceBinder(this);
    }

    @Override
    public void releaseResources() {
        NotificationHelper.cancelNotification(this);
    }

    @Override
    public boolean requiresWakeLock(Intent intent) {
        return false;
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent == null)
            return;
        // Private control intents carry no action, so they are handled before the action check
        // below.
        if (intent.hasExtra("PrivateMethod")) {
            switch (intent.getIntExtra("PrivateMethod", 0)) {
                case MODE_FINISH_SYNC:
                    finishSync();
                    break;
            }
            return;
        }

        if (intent.getAction() == null)
            return;

        // A failed tryLock means a sync already holds the lock, and this intent is dropped without
        // retry.
        if (runLock.tryLock()) {
            promoteToForeground(startId);
            if (AppUtils.isKso(this))
            {
                enterForeground();
            }
            try {
                // A missing hostInfo extra passes null on to SyncStarter.
                Parcelable phi = intent.getParcelableExtra("hostInfo");
                HostInfo hostInfo;
                if (phi != null) {
                    hostInfo = (HostInfo) phi;
                } else {
                    hostInfo = null;
                }
                Thread t = new Thread((new SyncStarter(ISyncrWiFiService.this, hostInfo)));
                t.start();
            } catch (Exception e) {
                finishSync();
            }
        }
    }

    /**
     * Sends an intent carrying PrivateMethod 0 through startWithIntent; when handleIntent receives
     * it, finishSync runs.
     */
    final void requestStop() {
        Intent stopService = new Intent();
        stopService.putExtra("PrivateMethod", 0);
        startWithIntent(stopService);

    }

    /**
     * Removes the foreground notification, calls stopSelfSafely, resets syncing and releases
     * runLock so the next start request can take it.
     */
    private void finishSync() {
        removeForegroundNotification(startId);
        stopSelfSafely();
        syncing = false;
        runLock.unlock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            WifiHostFinder.stopScanning();
            // Each manager is asked to stop its threads, then the service waits 100 ms before
            // clearing instance.
            for (Object tmpo : this.syncManagers.values()) {
                SyncManager tmpsm = (SyncManager) tmpo;
                tmpsm.stopThreads();
            }
            Thread.sleep(100L);
        } catch (Exception e) {

        }
        instance = null;
    }

    /**
     * Synchronized on the service so two callers cannot both find a host missing and put competing
     * managers.
     */
    private synchronized void ensureSyncManager(HostInfo hInfo)
            throws CustomException {
        if (hInfo != null) {
            if (!this.syncManagers.containsKey(hInfo)) {
                this.syncManagers.put(hInfo, new SyncManager(hInfo, this));
            } else {
                // containsKey matched only hostname and library name; the stored key is fetched so
                // its addresses and port can be compared with the new HostInfo.
                boolean networkEquals = false;
                Set i2set = this.syncManagers.keySet();
                if (i2set != null) {
                    HostInfo i2 = null;
                    for (HostInfo hi2 : (Set<HostInfo>) i2set) {
                        if ((hi2 != null) && (hi2.equals(hInfo))) {
                            i2 = hi2;
                        }
                    }
                    networkEquals = (i2 == null) || (!(i2.networkEquals(hInfo))) ? false
                            : true;
                }
                if (!networkEquals) {
                    // If their IP address or port changed, we should make a
                    // new sync manager.
                    this.syncManagers.remove(hInfo);
                    this.syncManagers.put(hInfo, new SyncManager(hInfo, this));
                }
            }
        } else
            throw new CustomException("Invalid HostInfo", 46, 7);
    }

    /**
     * Static wrapper around the instance method, for callers holding a service reference.
     */
    static void ensureSyncManager(ISyncrWiFiService service, HostInfo hInfo)
            throws CustomException {
        service.ensureSyncManager(hInfo);
    }

    /**
     * Creates or updates the host's manager before use, so a host seen for the first time still
     * gets one.
     */
    public void runCommand(HostInfo hInfo, String command) {
        try {
            ensureSyncManager(hInfo);
            SyncTask task = new SyncTask(ISyncrWiFiService.this,
                    (SyncManager) this.syncManagers.get(hInfo), command);
            Thread thread = new Thread(task);
            thread.start();
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.runCommandFailed), e);
        }

    }

    public void syncPlaylist(HostInfo hInfo, Playlist playlist,
                             int timeoutMillis) {
        try {
            SyncEventDispatcher.configure(false, 1, 1);
            ensureSyncManager(hInfo);
            PlaylistSyncTask2 pst = new PlaylistSyncTask2(this,
                    (SyncManager) this.syncManagers.get(hInfo), timeoutMillis,
                    playlist);
            Thread thread = new Thread(pst);
            thread.start();
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.syncPlaylistFailed), e);
        }
    }

    public void startServer() {
        try {
            HostWaitTask task = new HostWaitTask(ISyncrWiFiService.this, this);
            SyncManager.dispatch(task, this);
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.startServerFailed), e);
        }
    }

    public void sendPlaylist(HostInfo hInfo, Playlist playlist) {
        try {
            // Expects ensureSyncManager to have run for hInfo already; otherwise the task receives
            // a null manager.
            PlaylistSyncTask pst = new PlaylistSyncTask(
                    ISyncrWiFiService.this,
                    (SyncManager) this.syncManagers.get(hInfo), playlist);
            Thread thread = new Thread(pst);
            thread.start();
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.playlistTaskFailed), e);
        }
    }

    public void refreshHost(HostInfo hInfo) {
        try {
            RefreshTask rt = new RefreshTask(ISyncrWiFiService.this,
                    (SyncManager) this.syncManagers.get(hInfo));
            Thread thread = new Thread(rt);
            thread.start();
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.playlistTaskFailed), e);
        }
    }

    public void syncPlaylistToDrive(HostInfo hInfo, Playlist playlist,
                                    PlaylistSyncDrive drive) {
        try {
            PlaylistDriveSyncTask pdst = new PlaylistDriveSyncTask(
                    ISyncrWiFiService.this,
                    (SyncManager) this.syncManagers.get(hInfo), playlist, drive);
            Thread thread = new Thread(pdst);
            thread.start();
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.driveSyncFailed), e);
        }
    }

    public void syncDrive(HostInfo hInfo, PlaylistSyncDrive drive) {
        try {
            DriveSyncTask dst = new DriveSyncTask(ISyncrWiFiService.this,
                    (SyncManager) this.syncManagers.get(hInfo), drive);
            Thread thread = new Thread(dst);
            thread.start();
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.driveSyncFailed), e);
        }
    }

    public void sendStatus() {
        try {
            SyncEventDispatcher.notifyProperties(SyncManager.getProperties());
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.sendStatusFailed), e);
        }
    }

    public void setMode(SyncManagerMode mode) {
        try {
            SyncManager.setMode(mode);
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.setModeFailed), e);
        }
    }

    public void startSyncWith(HostInfo hInfo) {
        try {
            // The host is recorded and its manager prepared before the intent is sent, so the map
            // holds the manager before handleIntent starts SyncStarter.
            AppUtils.addHostInfo(this, hInfo);
            ensureSyncManager(hInfo);
            Intent fullSyncIntent = new Intent();
            ComponentName fullSyncService = new ComponentName(
                    ISyncrWiFiService.this, ISyncrWiFiService.class);
            fullSyncIntent.setAction("startSync");
            fullSyncIntent.setComponent(fullSyncService);
            fullSyncIntent.putExtra("hostInfo", (Parcelable) hInfo);
            startService(fullSyncIntent);
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.startSyncFailed), e);
        }
    }

    public void shutdownManagers() {
        try {
            for (Object tmpo : this.syncManagers.values()) {
                SyncManager tmpsm = (SyncManager) tmpo;
                tmpsm.stopThreads();
            }
            // Unlike onDestroy, only yields instead of sleeping, and neither stops scanning nor
            // clears instance.
            Thread.yield();
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.shutdownManagersFailed), e);
        }
    }

    public void pingHost(HostInfo hInfo) {
        try {
            Thread thread = new Thread((new ManualHostAdder(this, this, hInfo)));
            thread.start();
        } catch (Exception e) {
            SyncEventDispatcher.notifyErrorWithInfo(getString(StringIds.pingHostFailed), e);
        }
    }
}
