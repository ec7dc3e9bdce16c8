/*
 * Identifies a player by package name, which it reuses as the service package and preference-key
 * prefix.
 */
package com.valrezo.mediaWidget.model;

public class DellMusicInfo extends PackagePlayerInfo
{
	public DellMusicInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "com.dell.musiclibrary";
	}

	@Override
	public String getServicePackage()
	{
		return "com.dell.musiclibrary";
	}
}
