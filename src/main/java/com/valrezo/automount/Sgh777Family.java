/*
 * Modern family; it is checked before GtN7000Family, so it claims the shared "sgh-i717" name.
 */
package com.valrezo.automount;

public class Sgh777Family extends ModernMountDevice {
    private static final String[] models =
    { "SGH-I777", "SGH-I727", "SGH-I717" };

    public static boolean matchesDevice() {
        return DeviceDetector.matchesAnyModel(models);
    }
}
