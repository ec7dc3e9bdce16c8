/*
 * One-entry list; inherits non-legacy mounting with USB mass storage.
 */
package com.valrezo.automount;

public class SghI997Device extends AbstractMountDevice
{
	private static final String[] models = 
		{ "SGH-I997" };
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesAnyModel(models);
	}
}
