/*
 * Capability flags answered for the running device by the subclass DeviceDetector selects;
 * subclasses supply the two abstract flags.
 */
package com.valrezo.automount;

import android.content.Context;
import com.valrezo.tools.ExternalStorage;

public abstract class MountDevice
{

    public abstract boolean isLegacyMount();
    public abstract boolean hasUsbMassStorage();
    public boolean isHoneycombOrNewer()
    {
        return ExternalStorage.sdkVersion >= 11.0f;
    }

    public boolean isAutoMountAllowed()
    {
        return true;
    }

    public boolean isUmsEnabled(Context context)
    {
        // True if either check holds; the ExternalStorage check runs only when hasUsbMassStorage
        // returns false.
        return hasUsbMassStorage() || ExternalStorage.canQueryPlaylists(context);
    }
}
