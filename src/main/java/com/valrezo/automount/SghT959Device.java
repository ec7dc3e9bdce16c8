/*
 * Matched with matchesModel; its behaviour comes unchanged from AbstractMountDevice.
 */
package com.valrezo.automount;

public class SghT959Device extends AbstractMountDevice
{
	public SghT959Device()
	{
	}

	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesModel("SGH-T959");
	}

}
