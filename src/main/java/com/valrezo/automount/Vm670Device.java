/*
 * No overrides: legacy mount through SDK 10 and no USB mass storage.
 */
package com.valrezo.automount;

public class Vm670Device extends LegacyMountDevice {
    public Vm670Device()
    {
    }
    public static boolean matchesDevice()
    {
        return DeviceDetector.matchesModel("VM670");
    }
}
