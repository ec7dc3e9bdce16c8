/*
 * Keeps the LegacyMountDevice answers; matchesDevice checks one substring.
 */
package com.valrezo.automount;

public class P509Device extends LegacyMountDevice {
    public P509Device()
    {
    }
    public static boolean matchesDevice()
    {
        return DeviceDetector.matchesModel("P509");
    }
}
