/*
 * Modern device with no overrides, using a one-element list fed to matchesAnyModel.
 */
package com.valrezo.automount;

public class SghT989Device extends ModernMountDevice
{
	private static final String[] models = 
		{ "SGH-T989" };
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesAnyModel(models);
	}
}
