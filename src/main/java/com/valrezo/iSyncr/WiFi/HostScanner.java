/*
 * Background thread that listens on a multicast group for host announcements and passes each
 * datagram to the shared WifiHostFinder. When no announcement arrives within the receive timeout,
 * or a receive fails, it multicasts a fixed "iSyncr WiFi" probe to a second group. An outer loop
 * rebuilds both sockets after any setup failure, pausing two seconds between attempts. Both loops
 * end once requestStop clears keepRunning.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.ErrorLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

class HostScanner extends Thread {

    final WifiHostFinder owner;

    private final String  multicastGroup;
    private final String  replyGroup;
    private final int     port;
    /**
     * Not final because each silent period doubles it, capped at 11000 ms: 1000, 2000, 4000, 8000,
     * then 11000. The listener socket only picks up a new value when the outer loop recreates it.
     */
    private int           timeoutMillis;
    private final int     timeToLive;

    private Object        lock;
    private volatile boolean keepRunning;

    public HostScanner(final WifiHostFinder owner) {
        super();

        this.owner        = owner;

        multicastGroup    = "224.5.6.73";
        replyGroup        = "224.5.6.74";
        port              = 2718;
        timeoutMillis     = 1000;
        timeToLive        = 32;

        lock              = new Object();

        synchronized (lock) {
            ErrorLogger.log("Setting keepRunning = true");
            keepRunning = true;
        }
    }

    /**
     * Checked at the top of both loops and before each probe is sent, so a stop request takes
     * effect once the current receive returns or times out.
     */
    public boolean isKeepRunning() {
        synchronized (lock) {
            return keepRunning;
        }
    }

    public void run() {
    	try
    	{
        while (isKeepRunning()) {
            MulticastSocket listenerSndbx = null;
            MulticastSocket responderSndbx = null;

            try {
                listenerSndbx = new MulticastSocket(port);
            	
                listenerSndbx.setReuseAddress(true);
                listenerSndbx.setLoopbackMode(false);
                listenerSndbx.setSoTimeout(timeoutMillis);

                listenerSndbx.joinGroup(InetAddress.getByName(multicastGroup));

                // One buffer is reused for every receive, and longer datagrams are truncated to
                // its 1024 bytes.
                byte[] buf = new byte[1024];

                DatagramPacket reply = new DatagramPacket("iSyncr WiFi".getBytes(),
                        "iSyncr WiFi".getBytes().length,
                        InetAddress.getByName(replyGroup),
                        port);

                responderSndbx = new MulticastSocket();

                try {

                    responderSndbx.setReuseAddress(true);
                    responderSndbx.setLoopbackMode(false);
                    responderSndbx.setBroadcast(true);
                    responderSndbx.setSoTimeout(timeoutMillis);
                    responderSndbx.setTimeToLive(timeToLive);

                    while (isKeepRunning()) {

                        try {
                            DatagramPacket hi = new DatagramPacket(buf, buf.length);

                            listenerSndbx.receive(hi);

                            // Runs synchronously on this thread, so buf is not overwritten until
                            // the finder has decoded it.
                            WifiHostFinder.instance.onPacketReceived(
                                    hi.getData(), hi.getOffset(), hi.getLength());
                        } catch (SocketTimeoutException timeout) {
                            ErrorLogger.log("Heard no host, falling back");
                            timeoutMillis =
                                    (int) Math.min(11000, (double) timeoutMillis * 2);

                            // Re-checking keepRunning avoids sending a probe after a stop request
                            // that arrived during the receive.
                            if (isKeepRunning() && responderSndbx != null
                                    && !responderSndbx.isClosed()) {
                                responderSndbx.send(reply);
                            }
                        } catch (IOException e) {
                            // Other receive errors also send a probe, but leave the wait length
                            // unchanged.
                            ErrorLogger.log("Heard no host, falling back");

                            if (isKeepRunning() && responderSndbx != null
                                    && !responderSndbx.isClosed()) {
                                responderSndbx.send(reply);
                            }
                        }
                    }
                } finally {
                    ErrorLogger.log(String.format(
                            "Exiting HostScanner try block. keepRunning = %s",
                            isKeepRunning() ? "true" : "false"));
                    if (responderSndbx != null) {
                        responderSndbx.close();
                        responderSndbx = null;
                    }
                }
            } catch (SocketException e) {
                ErrorLogger.log(e);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                if (listenerSndbx != null) {
                    listenerSndbx.close();
                }
            }

            try {
                // Pause between socket rebuilds. An interrupt from stopHostScanner ends it early,
                // and the loop condition then sees keepRunning false.
                Thread.sleep(2000);
            } catch (InterruptedException ie) {
                ErrorLogger.log("Interrupted.");
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        }
    	catch (Exception ex)
    	{
        }

    }

    /**
     * Only clears the flag, so the thread may need up to one receive timeout to leave its loops.
     */
    public void requestStop() {
        synchronized (lock) {
            ErrorLogger.log("Setting keepRunning = false");
            keepRunning = false;
        }
    }
}
