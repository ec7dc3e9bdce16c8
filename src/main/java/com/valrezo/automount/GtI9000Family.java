/*
 * Device family with modern mounting and USB mass storage, chosen when any listed name is a
 * substring of the lowercased model or device.
 */
package com.valrezo.automount;

public class GtI9000Family extends ModernMountDevice
{
	private static final String[] models = 
		{ "GT-I9003", "GT-I9000", "SHW-M190S", "SCH-i909", "SC-02B","SCH-R910","SHW-M130","SHW-M110","GT-I9010","gt-i5510","SCH-R915","SCH-i569","SHW-M135K","SHW-M290S" };
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesAnyModel(models);
	}

}
