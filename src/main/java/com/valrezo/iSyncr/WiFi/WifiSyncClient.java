/*
 * Client for one sync host over Wi-Fi. Most public calls wrap their work in a WifiRequest and pass
 * it to runWithRetries, which builds, connects, authenticates and disconnects a fresh
 * WiFiSyncSession per attempt; the caller then reads the request's result field. getPlaylist on
 * newer hosts and pushTrack use a single session without the loop. Sessions from one instance
 * share the transfer buffer sized in the constructor, while the static getServerVersion allocates
 * its own.
 */
package com.valrezo.iSyncr.WiFi;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.valrezo.iSyncr.StorageConfig;
import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.AppUtils;
import com.valrezo.tools.AppLauncher;
import com.valrezo.tools.ScanResult;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiSyncClient
{
    protected HostInfo                hostInfo = null;
    protected ISyncrWiFiService       service  = null;
    protected ExecutorService         executor = null;
    protected ScanResult listener = null;
    /**
     * Allocated once in the constructor and handed to every session this instance creates, instead
     * of allocating per attempt.
     */
    private byte[] buffer = null;

    WifiSyncClient(HostInfo hostInfo, ISyncrWiFiService service, ScanResult listener)
    {
        this.executor = Executors.newCachedThreadPool();
        this.hostInfo = hostInfo;
        this.service = service;
        // Replaces retryCount's field initializer of 4, since field initializers run before the
        // constructor body.
        retryCount = AppUtils.getAggressiveLevel(service);
        this.listener = listener;

        // a fiftieth of the memory class, capped at 1.5 MB
        int maxBuffer = 1572864;
        final Float percentageOfMemoryForHeap = Float.valueOf(50.0f);
        final ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes: a 64 MB class gives 67108864 / 50 = 1342177.28,
        // truncated to 1342177 below, while 128 MB gives 2684354.56 and is capped at 1572864.
        Float nLarge = Float.valueOf((Float.valueOf((am.getMemoryClass()) * 1048576).floatValue()) / percentageOfMemoryForHeap);

        maxBuffer = Float.valueOf(Math.min(nLarge.floatValue(), (float) maxBuffer)).intValue();

        // Each OutOfMemoryError divides the size by 8 and tries again, e.g. 1572864, then 196608,
        // then 24576, shrinking toward 0 by integer division.
        while (true)
        {
            try
            {
                buffer = new byte[maxBuffer];
            }
            catch (OutOfMemoryError e)
            {
                buffer = null;
                maxBuffer = maxBuffer / 8;
            }

            if (buffer != null)
                break;
        }
    }
    
    public ScanResult getListener()
    {
        return listener;
    }

    private void validateHost() throws CustomException
    {
        // A null host fails at once with hostNotSet; otherwise HostInfo.validate runs, and
        // anything it throws propagates.
        if (hostInfo != null)
        {
            hostInfo.validate(service);
        }
        else
        {
            throw new CustomException(service.getString(StringIds.hostNotSet), 11, 1);
        }
    }
    private int retryCount = 4;


    /**
     * Makes up to retryCount attempts. Success returns at once, with results left in the request
     * object. A CustomException is retried only when its mClass is 1 and attempts remain; any
     * other Exception is retried whenever attempts remain; retries wait one second. If retryCount
     * is zero or less, nothing runs and the request keeps its initial result.
     */
    private void runWithRetries(WifiRequest req) throws CustomException
    {
        try
        {
            // Runs before the loop, so a validation failure is never retried.
            validateHost();
            WiFiSyncSession wisc = null;
            for (int i = 0; i < retryCount; i++)
            {
                boolean canRetry = i < retryCount - 1;
                try
                {
                    // This check runs only before retries, and is skipped if the WifiManager is
                    // null. Wi-Fi off with no hotspot throws wifiDisabled; Wi-Fi on with a null
                    // SSID throws wifiNotConnected. Both go through the CustomException handler
                    // below.
                    if(i > 0)
                    {
                        // Try to determine if there's a wifi signal to retry to.
                        final WifiManager wm = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
                        if (wm != null)
                        {
                            if (wm.isWifiEnabled() || AppLauncher.isWifiApEnabled(wm))
                            {
                                if (wm.isWifiEnabled() && wm.getConnectionInfo().getSSID() == null)
                                {
                                    throw new CustomException(service.getString(StringIds.wifiNotConnected),
                                            66, 10);
                                }
                            }
                            else
                            {
                                throw new CustomException(service.getString(StringIds.wifiDisabled),
                                        65, 10);
                            }
                        }
                    }
                    wisc = new WiFiSyncSession(service, hostInfo, retryCount, listener, buffer);
                    wisc.connect(32768, false);

                    if (!wisc.isConnected())
                    {
                        // The request's code is formatted into the connectFailed message.
                        throw new CustomException(String.format(service.getString(StringIds.connectFailed), req.getRequestCode()),
                                12, 1);
                    }

                    // authenticate
                    wisc.authenticate(AppUtils.getStoredPassword(hostInfo, service));

                    req.execute(wisc);

                    return; // break out of retry loop
                }
                catch (CustomException e)
                {
                    // if retryable CustomException then retry
                    if (e.mClass != 1 || !canRetry)
                        throw e;
                    // An interrupt during this pause throws InterruptedException, which leaves the
                    // loop and is rethrown by the outer handler.
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    if (!canRetry)
                        throw e;
                    Thread.sleep(1000);
                }
                finally
                {
                    // Runs after a successful return as well, so each attempt's session gets
                    // disconnected; disconnect errors are swallowed and don't replace the
                    // request's outcome.
                    try
                    {
                        if (wisc != null)
                            wisc.disconnect();
                    }
                    catch (Exception e1)
                    {
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // pass on whatever the request threw, unchanged
            throw sneakyThrow(t);
        }
    }

    /**
     * Each wrapper below builds one request, runs it through runWithRetries and returns the field
     * that execute filled.
     */
    public List listPlaylists() throws CustomException
    {
        ListPlaylistsRequest req = new ListPlaylistsRequest(this);
        runWithRetries(req);
        return req.result;
    }

    public void syncTrack(HostTrack hostfile, PlaylistSyncDrive drive, int type) throws CustomException
    {
        SyncTrackRequest req = new SyncTrackRequest(this, hostfile, drive, type);
        runWithRetries(req);
    }

    public boolean isTrackSynced(HostTrack hostfile, int videoGroupId, int videoGroupIndex) throws CustomException
    {
        IsTrackSyncedRequest req = new IsTrackSyncedRequest(this, hostfile, videoGroupId, videoGroupIndex);
        runWithRetries(req);
        return req.result;
    }
    
    public boolean hasTrack(HostTrack hostfile) throws CustomException
    {
        HasTrackRequest req = new HasTrackRequest(this, hostfile);
        runWithRetries(req);
        return req.result;
    }

    public List getTracks(List tracks) throws CustomException
    {
        GetTracksRequest req = new GetTracksRequest(this, tracks);
        runWithRetries(req);
        return req.result;
    }
    
    public List getPlaylistItems(List tracks) throws CustomException
    {
        GetPlaylistItemsRequest req = new GetPlaylistItemsRequest(this, tracks);
        runWithRetries(req);
        return req.result;
    }

    public boolean isItemSynced(StringPair hostfile, int videoGroupId, int videoGroupIndex) throws CustomException
    {
        IsItemSyncedRequest req = new IsItemSyncedRequest(this, hostfile, videoGroupId, videoGroupIndex);
        runWithRetries(req);
        return req.result;
    }
    
    public boolean isItemPresent(StringPair hostfile, int videoGroupId, int videoGroupIndex) throws CustomException
    {
        IsItemPresentRequest req = new IsItemPresentRequest(this, hostfile, videoGroupId, videoGroupIndex);
        runWithRetries(req);
        return req.result;
    }    
    
    /**
     * Has File
     */
    public boolean hasFile(String fileName) throws CustomException
    {
        // Runs HasDirectoryRequest, whose execute calls session.receivePlayCounts with fileName.
        HasDirectoryRequest req = new HasDirectoryRequest(this, fileName);
        runWithRetries(req);
        return req.result;
    }
    
    /**
     * Has Directory
     */
    public boolean hasDirectory(String dirName) throws CustomException
    {
        // Runs HasPlaylistRequest, whose execute calls session.receiveSongRatings with dirName.
        HasPlaylistRequest req = new HasPlaylistRequest(this, dirName);
        runWithRetries(req);
        return req.result;
    }
    
    /**
     * Has Playlist
     */
    public boolean hasPlaylist(String fileName) throws CustomException
    {
        // Runs HasFileEntryRequest, whose execute calls session.receivePlaylists with fileName.
        HasFileEntryRequest req = new HasFileEntryRequest(this, fileName);
        runWithRetries(req);
        return req.result;
    }    
    
    /**
     * Has File Entry
     */
    public boolean hasFileEntry(String fileName) throws CustomException
    {
        // Runs HasFileRequest, whose execute calls session.receiveBookmarks with fileName.
        HasFileRequest req = new HasFileRequest(this, fileName);
        runWithRetries(req);
        return req.result;
    } 
    
    // Utils
    
    public static String getServerVersion(Context context, HostInfo host) throws CustomException
    {
        ScanResult listener = StorageConfig.getListener(context);
        String ret = "";
        WiFiSyncSession wisc = null;
        try
        {
            // Being static, it takes a Context and builds a one-off session with its own 1024-byte
            // buffer, connecting with 1024 and true, with no retry loop and no authenticate call.
            wisc = new WiFiSyncSession(context, host, AppUtils.getAggressiveLevel(context), listener, new byte[1024]);
            wisc.connect(1024, true);

            if (!wisc.isConnected())
            {
                throw new CustomException(context.getString(StringIds.connectFailed),
                        14, 1);
            }
            else
            {
                // identifyHost's reply is returned; exceptions from connect or identifyHost
                // propagate once the finally block has disconnected.
                ret = wisc.identifyHost();
            }
        }
        finally
        {
            try
            {
                if (wisc != null)
                {
                    wisc.disconnect();
                }
            }
            catch (Exception localIOException)
            {
            }
        }
        return ret;
    }
    
    
    public List getPlaylist(Playlist plst) throws CustomException
    {
        List ret;
        // Hosts newer than 4.0.1 use one session and getSongsInPlaylistWithRetry outside
        // runWithRetries. A host at exactly 4.0.1 takes the else branch, where GetPlaylistRequest
        // still tries the Alt call because the host is newer than 4.0.0.
        if (VersionChecks.isNewerThan4_0_1(hostInfo))
        {
            validateHost();
            WiFiSyncSession wisc = new WiFiSyncSession(service, hostInfo, retryCount, listener, buffer);
            try
            {
                ret = wisc.getSongsInPlaylistWithRetry(service, plst);
            }
            finally
            {
                try
                {
                    if (wisc != null)
                        wisc.disconnect();
                }
                catch (Exception e1)
                {
                }
            }
        }
        else
        {
            GetPlaylistRequest req = new GetPlaylistRequest(this, plst);
            runWithRetries(req);
            ret = req.result;
        }
        return ret;
    }

    public void pushTrack(HostTrack remoteItem, int size, int videoGroupId, PlaylistSyncDrive drive, int itemViewType) throws CustomException
    {
        // Validates, opens one session on the shared buffer and calls receiveSongFile once without
        // the retry loop; the session is disconnected whatever happens.
        validateHost();
        WiFiSyncSession wisc = new WiFiSyncSession(service, hostInfo, retryCount, listener, buffer);
        try
        {
            wisc.receiveSongFile(service, remoteItem, size, videoGroupId, drive, itemViewType);
        }
        finally
        {
            try
            {
                if (wisc != null)
                    wisc.disconnect();
            }
            catch (Exception e1)
            {
            }
        }
    }

    public WifiSyncClient copy()
    {
        // Goes through the constructor, so the copy gets its own executor and buffer, and
        // retryCount is read again from AppUtils.getAggressiveLevel.
        return new WifiSyncClient(hostInfo, service, listener);
    }

    /**
     * The cast to T is unchecked and erased, so it never fails and the original Throwable is
     * thrown as is; at the call site T is inferred as RuntimeException, which lets checked
     * exceptions leave a method declaring only CustomException. The return type only allows
     * callers to write throw; the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
