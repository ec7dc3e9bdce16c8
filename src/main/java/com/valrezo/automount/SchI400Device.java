/*
 * Modern device whose isUmsEnabled always returns false, overriding both the mass-storage flag and
 * the ExternalStorage fallback.
 */
package com.valrezo.automount;

import android.content.Context;

public class SchI400Device extends ModernMountDevice
{
	public SchI400Device()
	{
	}
	
	public static boolean matchesDevice()
	{
		return DeviceDetector.matchesModel("sch-i400");
	}
	
    public boolean isUmsEnabled(Context context)
    {
    	return false;
    }

}
