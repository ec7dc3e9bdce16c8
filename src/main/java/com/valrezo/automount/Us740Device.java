/*
 * Legacy defaults; its matcher is named isUs740, which DeviceDetector calls directly.
 */
package com.valrezo.automount;

public class Us740Device extends LegacyMountDevice {
    public Us740Device()
    {
    }

    public static boolean isUs740()
    {
        return DeviceDetector.matchesModel("US740");
    }
}
