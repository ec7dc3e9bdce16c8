/*
 * Legacy-derived family matched on any of three substrings, with the inherited legacy defaults.
 */
package com.valrezo.automount;

public class P999Family extends LegacyMountDevice {
    public static final String[] models =
    { "P999", "P990", "SU660" };

    public static boolean matchesDevice() {
        return DeviceDetector.matchesAnyModel(models);
    }
}
