/*
 * Single-name match via matchesAnyModel; inherits modern behaviour through AbstractMountDevice.
 */
package com.valrezo.automount;

public class SghT589Device extends AbstractMountDevice
{
	private static final String[] models = 
		{ "SGH-T589" };
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesAnyModel(models);
	}

}
