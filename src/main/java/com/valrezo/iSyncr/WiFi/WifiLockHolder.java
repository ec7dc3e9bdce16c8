/*
 * Holds a partial wake lock and a Wi-Fi lock so the CPU and Wi-Fi stay on during transfers. Both
 * are created on the first acquireLocks call and reused afterwards, and releaseLocks drops both.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.valrezo.tools.ExternalStorage;

class WifiLockHolder
{
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    public WifiLockHolder()
    {
        this.wifiLock = null;
        this.wakeLock = null;
    }

    public void acquireLocks(Context app)
    {
        if (wakeLock == null)
        {
            PowerManager powerManager = (PowerManager) app
                    .getSystemService(Context.POWER_SERVICE);
            if (powerManager != null)
            {
                // A partial wake lock keeps only the CPU running; the screen may still turn off.
                wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "iSyncrWiFi");
            }
        }
        if (wifiLock == null)
        {
            WifiManager wifiManager = (WifiManager) app
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null)
            {
                int mode = WifiManager.WIFI_MODE_FULL;
                // On SDK 12 and later, the high-performance Wi-Fi mode introduced in API 12 is
                // used.
                if (ExternalStorage.sdkVersion >= 12.0f)
                    mode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
                wifiLock = wifiManager.createWifiLock(mode, "iSyncrWiFi");
            }
        }
        if (wakeLock != null)
        {
            // With reference counting off, repeated acquireLocks calls hold each lock once, and a
            // single releaseLocks frees it.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
        if (wifiLock != null)
        {
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
    }

    public void releaseLocks()
    {
        // Null locks are skipped, so calling this before acquireLocks does nothing.
        if (wifiLock != null)
            wifiLock.release();
        if (wakeLock != null)
            wakeLock.release();
    }
}
