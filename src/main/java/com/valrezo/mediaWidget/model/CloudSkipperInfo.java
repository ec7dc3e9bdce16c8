/*
 * Identifies a player by its package name, which it also returns as the service package that
 * prefixes its preference keys.
 */
package com.valrezo.mediaWidget.model;

public class CloudSkipperInfo extends PackagePlayerInfo
{
	public CloudSkipperInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "cloudtv.cloudskipper";
	}

	@Override
	public String getServicePackage()
	{
		return "cloudtv.cloudskipper";
	}
}
