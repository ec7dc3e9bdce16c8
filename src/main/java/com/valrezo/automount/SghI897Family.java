/*
 * Gets modern mounting through AbstractMountDevice; matched on two listed model substrings.
 */
package com.valrezo.automount;

public class SghI897Family extends AbstractMountDevice
{
	private static final String[] models = 
		{ "SGH-I897", "SGH-I896" };

	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesAnyModel(models);
	}

}
