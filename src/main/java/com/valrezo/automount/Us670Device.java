/*
 * Inherits legacy behaviour; case-insensitive substring match on one name.
 */
package com.valrezo.automount;

public class Us670Device extends LegacyMountDevice {
    public Us670Device()
    {
    }
    public static boolean matchesDevice()
    {
        return DeviceDetector.matchesModel("US670");
    }
}
