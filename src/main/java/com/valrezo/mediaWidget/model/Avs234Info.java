/*
 * Identifies a player by package name, which it reuses as the service package and preference-key
 * prefix.
 */
package com.valrezo.mediaWidget.model;

public class Avs234Info extends PackagePlayerInfo
{
	public Avs234Info()
	{
	}

	@Override
	public String getPackageName()
	{
		return "net.avs234";
	}

	@Override
	public String getServicePackage()
	{
		return "net.avs234";
	}
}
