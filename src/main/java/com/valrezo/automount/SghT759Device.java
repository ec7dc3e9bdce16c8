package com.valrezo.automount;

/**
 * Used only for matching, because detection creates an SphD700Device instead.
 */
public class SghT759Device extends ModernMountDevice
{
	private static final String[] models = 
		{ "SGH-T759" };
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesAnyModel(models);
	}
}
