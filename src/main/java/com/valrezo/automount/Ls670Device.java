/*
 * Inherits LegacyMountDevice behaviour unchanged and adds only its model match.
 */
package com.valrezo.automount;

public class Ls670Device extends LegacyMountDevice {
    public Ls670Device()
    {
    }
    public static boolean matchesDevice()
    {
        return DeviceDetector.matchesModel("LS670");
    }
}
