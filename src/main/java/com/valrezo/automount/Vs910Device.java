/*
 * Legacy behaviour inherited; matched on one case-insensitive substring.
 */
package com.valrezo.automount;

public class Vs910Device extends LegacyMountDevice {
    public Vs910Device()
    {
    }
    public static boolean matchesDevice()
    {
        return DeviceDetector.matchesModel("VS910");
    }
}
