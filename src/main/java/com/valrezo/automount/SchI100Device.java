/*
 * Never legacy; USB mass storage only from SDK 8, so SDK 7 reports false.
 */
package com.valrezo.automount;

public class SchI100Device extends MountDevice
{
	public SchI100Device()
	{
	}
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesModel("SCH-I100");
	}

	public boolean isLegacyMount()
	{
		return false;
	}
	
	public boolean hasUsbMassStorage()
	{
		return !(AutoMountSettings.sdkLevel < 8.0f);
	}
}
