/*
 * Legacy-derived but reports USB mass storage; legacy mounting still follows LegacyMountDevice,
 * true up to SDK 10.
 */
package com.valrezo.automount;

public class Sch720Device extends LegacyMountDevice {
    private static final String[] models =
    { "sch-r720" };

    public Sch720Device()
    {
    }

    @Override
    public boolean hasUsbMassStorage()
    {
        return true;
    }

    public static boolean matchesDevice() {
        return DeviceDetector.matchesAnyModel(models);
    }
}
