/*
 * Legacy defaults inherited; chosen when either build name contains the model string.
 */
package com.valrezo.automount;

public class Ms690Device extends LegacyMountDevice {
    public Ms690Device()
    {
    }
    public static boolean matchesDevice()
    {
        return DeviceDetector.matchesModel("MS690");
    }
}
