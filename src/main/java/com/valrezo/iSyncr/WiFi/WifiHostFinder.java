/*
 * Discovers sync hosts on the local network and keeps registered listeners told of them. A
 * reference count shared by startScanning and stopScanning brackets discovery. The first start
 * acquires an Android multicast lock and launches a HostScanner thread, and the last stop ends
 * that thread and releases the lock. The scanner hands every datagram to onPacketReceived, which
 * records announcing hosts and pushes a checked host list to all listeners. getHosts merges
 * announced, manual and saved hosts and keeps only those whose server reports an iSyncr version.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.iSyncr.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiHostFinder {

    /**
     * Created lazily by getInstance. The scanner thread reaches it directly, so it must exist
     * before the scanner starts, which startScanning ensures.
     */
    static WifiHostFinder instance = null;
    private static WifiManager.MulticastLock multicastLock = null;

    /**
     * Number of outstanding startScanning calls; the scanner and multicast lock live while it is
     * above zero.
     */
    private static int lockCount = 0;

    /**
     * Copy-on-write, so onPacketReceived can iterate on the scanner thread while add and remove
     * run under the class lock.
     */
    private static List listeners = new CopyOnWriteArrayList();
    /**
     * Set when a listener joins, so the next accepted announcement notifies everyone even if no
     * host changed.
     */
    private static volatile boolean listChanged = false;

    private List knownHosts = new ArrayList();

    // Thread that listens for host announcements
    private HostScanner scanner = null;

    private int lastListenerCount = 0;

    private static WifiHostFinder getInstance() {
        if (instance == null) {
            instance = new WifiHostFinder();
        }
        return instance;
    }

    public static synchronized void addListener(
            Context context, HostListListener listener) {

        // A duplicate add is ignored and takes no extra scan count, so each listener matches
        // exactly one stopScanning call in removeListener.
        if (!listeners.contains(listener)) {
            listeners.add(listener);

            startScanning(context);

            listChanged = true;
        }
    }

    public static synchronized void removeListener(
            Context context, HostListListener listener) {

        if (listeners.contains(listener)) {
            listeners.remove(listener);

            stopScanning();
        }
    }

    public static synchronized void startScanning(Context context) {

        // Only the first caller acquires the lock and starts the scanner; later callers just raise
        // the count.
        if (lockCount == 0) {
            try {
	            if (multicastLock == null) {
	                WifiManager wm = (WifiManager) context
	                        .getSystemService(Context.WIFI_SERVICE);
	
	                if (wm != null) {
	                    multicastLock = wm.createMulticastLock("iSyncrWifi");
	                    if (multicastLock != null) {
                    		multicastLock.setReferenceCounted(true);
                   		    multicastLock.acquire();
	                    }
	                }
	            }
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
            
            try
            {
            	getInstance().startHostScanner();
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }
        
        lockCount += 1;
    }

    public static synchronized List getHosts(ISyncrWiFiService context) {

        return getInstance().findSyncHosts(context);
    }

    public static synchronized void stopScanning() {
        lockCount -= 1;

        if (lockCount < 0) {
            lockCount = 0;
        }

        if (lockCount == 0) {
            try
            {
            	getInstance().stopHostScanner();
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
            
            try
            {
            	if (multicastLock != null) {
            		multicastLock.release();
	                multicastLock = null;
	            }
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }
    }

    private WifiHostFinder() {}

    // Host scanner control
    private void startHostScanner() {
        ErrorLogger.log("Starting Host Scanner");

        scanner = new HostScanner(this);
        scanner.start();
    }

    private void stopHostScanner() {

        ErrorLogger.log("Stopping Host Scanner");
        // The flag is cleared first, then the thread is interrupted: the interrupt cuts short the
        // scanner's two-second pause, and the cleared flag makes its loop exit.
        scanner.requestStop();
        scanner.interrupt();
        scanner = null;
    }

    // Host detection
    private List collectHosts(Context context) {

        // Starts from a copy so merging never changes knownHosts. Duplicates by equals are
        // skipped, so an announced host wins over a manual or saved entry for the same host.
        List<HostInfo> allServers = new ArrayList<HostInfo>(knownHosts);

        List<HostInfo> manualHosts = AppUtils.getManualHostInfos(context);

        for (HostInfo iter : manualHosts) {
            if (!allServers.contains(iter)) {
                allServers.add(iter);
            }
        }

        List<HostInfo> hostsSeen = AppUtils.getHostInfos(context);

        for (HostInfo iter : hostsSeen) {
            if (!allServers.contains(iter)) {
                allServers.add(iter);
            }
        }

        return allServers;
    }

    private synchronized List findSyncHosts(Context context) {
        List hosts = collectHosts(context);

        List syncHosts = new ArrayList();

        // Each candidate is queried with getServerVersion while this instance's lock is held. A
        // reply starting with "isyncr" in any case keeps the host, rebuilt from that reply, while
        // a CustomException drops it silently.
        for (Object iter : hosts) {
            HostInfo srv = (HostInfo) iter;

            try {
                String version = WifiSyncClient.getServerVersion(context, srv);
                      
                if(version.toLowerCase().startsWith("isyncr"))
                    syncHosts.add(new HostInfo(version));
            } catch (CustomException e) {
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        return syncHosts;
    }

    final synchronized void onPacketReceived(
            byte[] incomingBuffer, int offset, int length) {
    	
    	try
    	{
	        String hostInfo = PacketDecoder.decode(incomingBuffer, offset, length);

	        if (
	        		hostInfo.toLowerCase(Locale.US).startsWith("isyncrwifi")
	        		|| hostInfo.toLowerCase(Locale.US).startsWith("isyncr4macwifi")) {
	            HostInfo newHostInfo = new HostInfo(hostInfo);
	
	            boolean neighborsChange = false;
	
	            // A host equal to a known one replaces it only when networkEquals reports a
	            // difference, which moves it to the end of the list. An identical repeat
	            // announcement causes no notification by itself.
	            if (knownHosts.contains(newHostInfo)) {
	                HostInfo oldInfo = (HostInfo) knownHosts.get(
	                        knownHosts.indexOf(newHostInfo));
	
	                if (!oldInfo.networkEquals(newHostInfo)) {
	                    knownHosts.remove(newHostInfo);
	                    knownHosts.add(newHostInfo);
	
	                    neighborsChange = true;
	                }
	            } else {
	                knownHosts.add(newHostInfo);
	
	                neighborsChange = true;
	            }
	
	            if (listeners.size() > 0) {
	                if (neighborsChange
	                        || lastListenerCount != listeners.size()
	                        || listChanged) {
	                    List neighbors = new ArrayList();
	
	                    lastListenerCount = listeners.size();
	                    listChanged = false;
	
	                    // While the service runs, listeners get only hosts that pass the version
	                    // check in findSyncHosts; otherwise they get every announced host
	                    // unchecked.
	                    ISyncrWiFiService context = ISyncrWiFiService.instance;
	
	                    if (context != null) {
	                        neighbors =
	                                new ArrayList(findSyncHosts(context));
	                    } else {
	                        neighbors = new ArrayList(knownHosts);
	                    }
	
	                    for (Object iter1 : listeners) {
	                        HostListListener listener =
	                                (HostListListener) iter1;
	
	                        listener.onHostsChanged(neighbors);
	                    }
	                }
	            }
	        }
	    }
    	catch (Exception ex)
    	{
    	    ErrorLogger.log(ex);
        }
    }
}
