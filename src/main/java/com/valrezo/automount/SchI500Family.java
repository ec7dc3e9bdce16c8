/*
 * Modern family with USB mass storage, matched on any of three listed substrings.
 */
package com.valrezo.automount;

public class SchI500Family extends ModernMountDevice
{
	private static final String[] models = 
		{ "sch-i500", "SCH-I510", "SCH-I559" };
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesAnyModel(models);
	}
}
