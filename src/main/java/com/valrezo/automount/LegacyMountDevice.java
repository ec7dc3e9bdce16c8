/*
 * Fallback device: legacy mount up to SDK 10 and no USB mass storage, and many device classes
 * inherit both answers.
 */
package com.valrezo.automount;

public class LegacyMountDevice extends MountDevice
{
	public LegacyMountDevice()
	{
	}
	
	public boolean isLegacyMount()
	{
		return AutoMountSettings.isGingerbreadOrOlder();
	}

	public boolean hasUsbMassStorage()
	{
		return false;
	}
}
