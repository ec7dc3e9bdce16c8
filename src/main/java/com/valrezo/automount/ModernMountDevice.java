/*
 * Base for devices that are never legacy-mounted and always have USB mass storage.
 */
package com.valrezo.automount;

public abstract class ModernMountDevice extends MountDevice
{

    public boolean isLegacyMount()
    {
        return false;
    }

    public boolean hasUsbMassStorage()
    {
        return true;
    }

}
