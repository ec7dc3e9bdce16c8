/*
 * Never legacy; USB mass storage from SDK 8 on, e.g. 7 gives false and 9 gives true.
 */
package com.valrezo.automount;

public class SphM920Device extends MountDevice
{
	public SphM920Device()
	{
	}

	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesModel("SPH-M920");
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
