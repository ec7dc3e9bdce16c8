/*
 * Plain mutable record of a track's on-disk type, name and path, with the type defaulting to
 * Unknown.
 */
package com.valrezo.iSyncr.WiFi.callbacks;

import com.valrezo.iSyncr.WiFi.TrackOnDisk;

public class TrackInfo {

    public TrackOnDisk trackType       = TrackOnDisk.Unknown;
    public String       name           = null;
    public String       path           = null;

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }
}
