/*
 * Matches models containing "droid" other than exactly "droid", e.g. "droid x" but not "Droid";
 * such devices get neither legacy mount nor USB mass storage.
 */
package com.valrezo.automount;

public class DroidGenericDevice extends MountDevice
{
    public static boolean matchesDevice()
    {
        return (DeviceDetector.model.contains("droid".toLowerCase()) && !DeviceDetector.model.equalsIgnoreCase("droid"));
    }

    public boolean isLegacyMount()
    {
        return false;
    }

    public boolean hasUsbMassStorage()
    {
        return false;
    }
}
