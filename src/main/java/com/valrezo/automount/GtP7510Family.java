/*
 * Modern family; the short "p3" entry matches any model or device name containing those two
 * characters.
 */
package com.valrezo.automount;

public class GtP7510Family extends ModernMountDevice {
    private static final String[] models =
    { "GT-P7510", "shw-m380", "gt-p7300", "gt-p7310", "p3", "shw-m300w", "sch-i905", "sgh-i957" };

    public static boolean matchesDevice() {
        return DeviceDetector.matchesAnyModel(models);
    }
}
