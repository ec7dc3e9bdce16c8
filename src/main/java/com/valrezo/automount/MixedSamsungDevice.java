/*
 * Through AbstractMountDevice, the listed models get modern mounting: not legacy, with USB mass
 * storage present.
 */
package com.valrezo.automount;

public class MixedSamsungDevice extends AbstractMountDevice {
    private static final String[] models =
    { "GT-P1000", "SHW-M180", "SCH-I800", "SGH-T849", "SPH-P100", "SMT-i9100", "SC-01C" };

    public static boolean matchesDevice() {
        return DeviceDetector.matchesAnyModel(models);
    }
}
