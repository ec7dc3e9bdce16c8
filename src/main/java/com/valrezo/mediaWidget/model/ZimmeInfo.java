/*
 * Identifies a player by package name, which it reuses as the service package and preference-key
 * prefix.
 */
package com.valrezo.mediaWidget.model;

public class ZimmeInfo extends PackagePlayerInfo
{
	public ZimmeInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "nc.zimme";
	}

	@Override
	public String getServicePackage()
	{
		return "nc.zimme";
	}
}
