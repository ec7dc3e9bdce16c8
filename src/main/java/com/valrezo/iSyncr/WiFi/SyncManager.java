/*
 * Coordinates playlist syncing for one host: each instance owns a client to that host, a playlist
 * list and a track list built on the client, and a PlaylistSyncState recording which playlists are
 * scheduled and to which drive. Operations change that state, save it per host, reload the
 * playlists and publish the full list as PlaylistSyncEntry objects through SyncEventDispatcher. A
 * static mode shared by all instances decides whether dispatch starts a sync task or only lists
 * hosts, and whether refreshState reloads from the host. startThreads runs one SyncThread and
 * blocks until it reports finished.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.ISyncrApp;
import com.valrezo.iSyncr.StorageConfig;
import com.valrezo.iSyncr.AppUtils;
import com.valrezo.iSyncr.WiFi.callbacks.PlaylistListener;
import com.valrezo.tools.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Central sync management and dispatch tasks.
 */
public class SyncManager implements PlaylistListener
{
    /**
     * Shared by every instance; starts as Browse, so startThreads does nothing and dispatch only
     * lists hosts until setMode switches to Sync.
     */
    private static SyncManagerMode mode = SyncManagerMode.Browse;

    public static SyncManagerMode getMode()
    {
        return mode;
    }

    public static void setMode(final SyncManagerMode item)
    {
        mode = item;
    }

    /**
     * In Sync mode the task runs on a new thread and nothing is listed. Otherwise hosts found on
     * the network are merged with the configured hosts, adding a configured one only if no equal
     * host was found, and the list goes to listeners; if discovery throws, only the configured
     * hosts are listed.
     */
    public static void dispatch(HostWaitTask task, final ISyncrWiFiService service)
    {
        if (mode == SyncManagerMode.Sync)
            (new Thread(task)).start();
        else
        {
            List tHosts;

            try
            {
                tHosts = WifiHostFinder.getHosts(service);
            }
            catch (Exception ce)
            {
                tHosts = new ArrayList();
            }

            for (HostInfo host : (List<HostInfo>) AppUtils.getHostInfos(service))
            {
                if (!tHosts.contains(host))
                    tHosts.add(host);
            }

            SyncEventDispatcher.notifyList(tHosts);
        }
    }

    static HostInfo currentHost = null;
    static final ReentrantLock staticLock = new ReentrantLock();

    static public SyncManagerProperties getProperties()
    {
        // Only the host is filled in; the other properties keep their defaults, autoSync on and
        // the rest off.
        SyncManagerProperties out = new SyncManagerProperties();
        out.host = currentHost;
        return out;
    }

    private SyncManager()
    {
    }

    // Constructors
    public SyncManager(HostInfo host, ISyncrWiFiService service)
    {
        // The client below is built from the storage scan result after the app status is updated
        // with it; the playlist and track lists need that client, and loadState runs last because
        // it writes into playlistManager and statusTracker.
        this.host = host;
        this.service = service;

        ScanResult base = StorageConfig.getScanResult(service);
        ISyncrApp.updateStatus(service, base);

        dataSource = new WifiSyncClient(this.host, this.service, base);
        playlistManager = new SyncItemList(this, dataSource);
        trackManager = new TrackList(this, dataSource);

        loadState();
    }

    // Operations
    public void refreshState() throws CustomException
    {
        // In Sync mode the cached playlists are published first so listeners see data at once;
        // during a running sync only a pending notice follows, otherwise the list is reloaded from
        // the host, new playlists are registered as Add and the state is published again. In
        // Browse mode the cached state is just published.
        if (mode == SyncManagerMode.Sync)
        {
            if (playlistManager.getItems().size() > 0)
                // Show the old data first
                publishState();

            if (ISyncrWiFiService.isSyncing())
                SyncEventDispatcher.postPending();
            else
            {
                playlistManager.reload();

                List items = playlistManager.getItems();

                statusTracker.addPlaylists(items);

                publishState();
            }
        }
        else
            publishState();
    }

    /**
     * Refreshes the tracks of item and publishes each track's disk state checked against the drive
     * stored for it, then posts a pending notice if a sync is running.
     */
    public void syncPlaylist(Playlist item, int gen) throws CustomException
    {
        PlaylistSyncDrive drive = statusTracker.getDrive(item);

        // Set before syncTracks, which publishes only for the current playlist; onSyncRequest also
        // reads it later.
        currentPlaylist = item;
        trackManager.refreshTracks(item);

        syncTracks(item, 0, true, drive);

        if (ISyncrWiFiService.isSyncing())
            SyncEventDispatcher.postPending();
    }

    /**
     * Sets the playlist to Add, which copyActive treats as inactive, so the saved state drops it;
     * then reloads, registers new playlists and publishes.
     */
    public void addPlaylist(Playlist item) throws CustomException
    {
        syncing = true;

        statusTracker.setStatus(item, PlaylistSyncStatus.Add);
        statusTracker.saveState(service, host);

        playlistManager.reload();

        updateLists();
        publishState();
    }

    /**
     * Unschedules every playlist and saves the now empty active set before reloading and
     * publishing.
     */
    public void resetAndSync() throws CustomException
    {
        syncing = true;

        statusTracker.resetAll();
        statusTracker.saveState(service, host);

        playlistManager.reload();

        updateLists();
        publishState();
    }

    /**
     * Adds the host to the stored host infos, the list SyncStarter matches discovered hosts
     * against, then records drive and Scheduled status, saves, reloads and ends with refreshState,
     * which in Sync mode may reload again or post a pending notice.
     */
    public void schedulePlaylist(Playlist item, PlaylistSyncDrive drive) throws CustomException
    {
        syncing = true;

        AppUtils.addHostInfo(service, host);

        // Drive is stored before status, so a playlist that reads as Scheduled already has its new
        // drive.
        statusTracker.setDrive(item, drive);
        statusTracker.setStatus(item, PlaylistSyncStatus.Scheduled);
        statusTracker.saveState(service, host);

        playlistManager.reload();

        updateLists();
        refreshState();
    }

    /**
     * Schedules every playlist currently listed onto one drive; any playlist scheduled before but
     * no longer listed is reset to Add by PlaylistSyncState.scheduleAll.
     */
    public void scheduleAll(PlaylistSyncDrive drive) throws CustomException
    {
        syncing = true;

        AppUtils.addHostInfo(service, host);

        statusTracker.scheduleAll(playlistManager.getItems(), drive, PlaylistSyncStatus.Scheduled);
        statusTracker.saveState(service, host);

        playlistManager.reload();

        updateLists();
        refreshState();
    }

    /**
     * Does nothing outside Sync mode. Otherwise starts one SyncThread, records it for stopThreads,
     * and blocks the caller, polling every 10 ms, until the thread sets finished; an interrupt of
     * the waiting thread is swallowed and polling continues.
     */
    public void startThreads()
    {
        final SyncManager self = this;
        SyncThread r;

        // threadLock is static, so starting and interrupting threads is serialized across all
        // instances.
        threadLock.lock();
        try
        {
            if (mode != SyncManagerMode.Sync)
                return;

            r = new SyncThread(this, self);
            Thread t = new Thread(r);
            t.start();
            threads.add(t);
        }
        finally
        {
            threadLock.unlock();
        }

        // Wait until the sync thread reports it is done
        do
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException ie)
            {
            }
        }
        while (!r.finished);
    }

    /**
     * Interrupts every thread recorded by startThreads, including ones already finished, on which
     * interrupt has no effect; it does not wait for any of them to stop.
     */
    public void stopThreads()
    {
        threadLock.lock();
        try
        {
            for (Thread t : (List<Thread>) threads)
            {
                if (t != null)
                {
                    try
                    {
                        t.interrupt();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        finally
        {
            threadLock.unlock();
        }
    }

    /**
     * Restores the saved state for this host: every known playlist starts as Add, then each
     * playlist in the saved drive map becomes Scheduled with its drive. Any failure is swallowed,
     * leaving the manager with whatever was set before it.
     */
    private void loadState()
    {
        try
        {
            // Defaults to Add status
            List knownPlaylists = AppUtils.getKnownPlaylists(service, host);

            playlistManager.setItems(knownPlaylists);

            // Add is set first so the saved map below overrides it; a playlist in both ends
            // Scheduled.
            for (Playlist item : (List<Playlist>) knownPlaylists)
                statusTracker.setStatus(item, PlaylistSyncStatus.Add);

            Map active = AppUtils.getPlaylistDrives(service, host);
            Iterator keys = active.keySet().iterator();

            while (keys.hasNext())
            {
                Playlist playlist = (Playlist) keys.next();

                statusTracker.setStatus(playlist, PlaylistSyncStatus.Scheduled);
                PlaylistSyncDrive drive = (PlaylistSyncDrive) active.get(playlist);
                statusTracker.setDrive(playlist, drive);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Registers playlists seen for the first time as Add/Default, then saves the active set for
     * this host.
     */
    private void updateLists()
    {
        List items = playlistManager.getItems();
        statusTracker.addPlaylists(items);

        statusTracker.saveState(service, host);
    }

    /**
     * Keys are positions in the current list, 0, 1, 2 and so on, so listeners get the playlists in
     * list order with their current status and drive.
     */
    private void publishState()
    {
        List items = playlistManager.getItems();

        HashMap map = new HashMap();

        int i = 0;
        for (Playlist item : (List<Playlist>) items)
        {
            PlaylistSyncEntry entry = new PlaylistSyncEntry();
            entry.playlist = item;
            entry.status = statusTracker.getStatus(item);
            entry.drive = statusTracker.getDrive(item);
            map.put(i, entry);
            i++;
        }

        SyncEventDispatcher.notifyMap(map);
    }

    /**
     * Publishes nothing unless item is the current playlist; otherwise sends parallel lists of
     * titles and file names plus each track's status ordinal. updateDisk is passed on to
     * resolveOnDisk: true from syncPlaylist, false from onSyncRequest.
     */
    private void syncTracks(Playlist item, int gen, boolean updateDisk, PlaylistSyncDrive drive) throws CustomException
    {
        if (item.equals(currentPlaylist))
        {
            List tracks = trackManager.getTracks(item);

            List titles = new ArrayList();
            List fileNames = new ArrayList();
            int[] syncStatuses = new int[tracks.size()];

            int i = 0;
            for (HostTrack track : (List<HostTrack>) tracks)
            {
                titles.add(track.title);
                fileNames.add(track.fileName);
                syncStatuses[i] = track.resolveOnDisk(service, drive, updateDisk, dataSource.getListener()).status.ordinal();
                i++;
            }

            SyncEventDispatcher.notifySyncItems(titles, fileNames, syncStatuses);
        }
    }

    // PlaylistListener //
    @Override
    public void onPlaylistStatus(Playlist item, PlaylistSyncStatus status)
    {
        // A playlist in Add, including one never seen, ignores status reports, so a report cannot
        // schedule it; the state is published either way.
        if (statusTracker.getStatus(item) != PlaylistSyncStatus.Add)
            statusTracker.setStatus(item, status);

        publishState();
    }

    @Override
    public boolean isCancelled()
    {
        return syncing;
    }

    @Override
    public void onSyncRequest(HostTrack config) throws CustomException
    {
        // Republishes the current playlist's tracks, without the disk update, only when the
        // requested track belongs to that playlist.
        if (trackManager.containsTrack(currentPlaylist, config))
        {
            PlaylistSyncDrive drive = statusTracker.getDrive(currentPlaylist);
            syncTracks(currentPlaylist, 0, false, drive);
        }
    }

    // Fields
    public HostInfo host = null;
    WifiSyncClient dataSource = null;
    ISyncrWiFiService service = null;
    volatile SyncItemList playlistManager = null;
    /**
     * Created with the instance, before the constructor body runs, because loadState writes into
     * it.
     */
    volatile PlaylistSyncState statusTracker = new PlaylistSyncState();
    private volatile TrackList trackManager = null;
    volatile boolean syncing = false;
    /**
     * Accessed in startThreads and stopThreads only while holding threadLock.
     */
    private volatile List threads = new ArrayList();
    private volatile Playlist currentPlaylist;
    private static final ReentrantLock threadLock = new ReentrantLock();
}
