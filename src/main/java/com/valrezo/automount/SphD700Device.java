/*
 * Never legacy-mounted; the mass-storage flag depends on SDK level, so SDK 7 gives false and 8
 * gives true.
 */
package com.valrezo.automount;

public class SphD700Device extends MountDevice
{
	public SphD700Device()
	{
	}
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesModel("sph-d700");
	}
	
	public boolean isLegacyMount()
	{
		return false;
	}

	/**
	 * True from SDK 8.
	 */
	public boolean hasUsbMassStorage()
	{
		return !(AutoMountSettings.sdkLevel < 8.0f);
	}
}
