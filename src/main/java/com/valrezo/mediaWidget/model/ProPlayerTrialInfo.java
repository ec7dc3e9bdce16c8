/*
 * Identifies a player by its package name, which it also returns as the service package that
 * prefixes its preference keys.
 */
package com.valrezo.mediaWidget.model;

public class ProPlayerTrialInfo extends PackagePlayerInfo
{
	public ProPlayerTrialInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "com.tbig.playerprotrial";
	}

	@Override
	public String getServicePackage()
	{
		return "com.tbig.playerprotrial";
	}
}
