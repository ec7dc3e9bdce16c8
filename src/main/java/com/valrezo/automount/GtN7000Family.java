/*
 * Modern family; it is never chosen for "sgh-i717", because Sgh777Family, checked earlier, lists
 * that name too.
 */
package com.valrezo.automount;

public class GtN7000Family extends ModernMountDevice {
    private static final String[] models =
    { "GT-N7000", "GT-N7003", "sgh-i717" };

    public static boolean matchesDevice() {
        return DeviceDetector.matchesAnyModel(models);
    }
}
