/*
 * Modern device with USB mass storage, matched on a single substring.
 */
package com.valrezo.automount;

public class SghT759Device extends ModernMountDevice
{
	private static final String[] models = 
		{ "SGH-T759" };
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesAnyModel(models);
	}
}
