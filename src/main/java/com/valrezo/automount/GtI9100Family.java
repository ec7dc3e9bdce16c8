/*
 * Another modern family with USB mass storage, checked in DeviceDetector after GtI9000Family.
 */
package com.valrezo.automount;

public class GtI9100Family extends ModernMountDevice
{
	private static final String[] models = 
		{ "GT-I9100", "GT-I9101", "SHW-M250", "GT-I9103", "SC-02C", "GT-S5830", "SCH-R760" };
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesAnyModel(models);
	}

}
