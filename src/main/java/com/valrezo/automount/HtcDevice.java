/*
 * Legacy-derived list without USB mass storage; legacy mounting is reported only below SDK 8, e.g.
 * 7 gives true while 8 or 10 gives false.
 */
package com.valrezo.automount;

public class HtcDevice extends LegacyMountDevice
{
	public static final String models[] = { "adr6300", "adr6400l", "PC36100", "Sprint APA9292KT", "pyramid", "Incredible S" };
	public HtcDevice()
	{
	}

	public static boolean matchesDevice()
	{
		boolean matchesDevice = DeviceDetector.matchesAnyModel(models);
		return matchesDevice;
	}
	
	public boolean isLegacyMount()
	{
		if (AutoMountSettings.sdkLevel >= 8.0f)
			return false;
		else
			return AutoMountSettings.isGingerbreadOrOlder();
	}
}
