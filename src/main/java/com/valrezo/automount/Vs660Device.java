/*
 * Plain legacy subclass, chosen by a single model substring.
 */
package com.valrezo.automount;

public class Vs660Device extends LegacyMountDevice {
    public Vs660Device()
    {
    }
    public static boolean matchesDevice()
    {
        return DeviceDetector.matchesModel("VS660");
    }
}
