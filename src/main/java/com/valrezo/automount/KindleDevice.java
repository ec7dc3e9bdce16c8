/*
 * Matches any name containing the listed substring and reports neither legacy mount nor USB mass
 * storage.
 */
package com.valrezo.automount;

public class KindleDevice extends LegacyMountDevice
{
    public KindleDevice()
    {
    }

    public static boolean matchesDevice()
    {
        return DeviceDetector.matchesModel("kindle");
    }

	public boolean isLegacyMount()
	{
		return false;
	}

	public boolean hasUsbMassStorage()
	{
		return false;
	}

}
