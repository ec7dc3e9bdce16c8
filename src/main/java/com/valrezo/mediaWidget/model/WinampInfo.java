/*
 * Identifies a player by package name and service package. It also names a second package through
 * getSecondaryPackage, which defaults to null in PlayerInfo.
 */
package com.valrezo.mediaWidget.model;

public class WinampInfo extends PackagePlayerInfo
{
	public WinampInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "com.nullsoft.winamp";
	}

	@Override
	public String getSecondaryPackage()
	{
		return "fm.last.android";
	}

	@Override
	public String getServicePackage()
	{
		return "com.nullsoft.winamp";
	}
}
