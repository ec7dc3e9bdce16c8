/*
 * Modern device with USB mass storage, matched on one substring.
 */
package com.valrezo.automount;

public class SphD710Device extends ModernMountDevice
{
	private static final String[] models = 
		{ "SPH-D710" };
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesAnyModel(models);
	}
}
