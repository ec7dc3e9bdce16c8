/*
 * Identifies one player by its package name, which also serves as the service package that
 * prefixes its stored preference keys.
 */
package com.valrezo.mediaWidget.model;

public class AnotherMusicPlayerInfo extends PackagePlayerInfo
{
	public AnotherMusicPlayerInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "com.valrezo.AnotherMusicPlayer";
	}

	@Override
	public String getServicePackage()
	{
		return "com.valrezo.AnotherMusicPlayer";
	}
}
