/*
 * Overrides every inherited flag: never legacy, no USB mass storage, and always reported as
 * Honeycomb or newer whatever the actual SDK level.
 */
package com.valrezo.automount;

public class Lt26iDevice extends LegacyMountDevice
{
    public Lt26iDevice()
    {
    }

    public boolean isLegacyMount()
    {
        return false;
    }

    @Override
    public boolean isHoneycombOrNewer()
    {
        return true;
    }

    @Override
    public boolean hasUsbMassStorage()
    {
        return false;
    }

    public static boolean matchesDevice()
    {
        return DeviceDetector.matchesModel("lt26i");
    }
}
