/*
 * Identifies a player by its package name, which it also returns as the service package that
 * prefixes its preference keys.
 */
package com.valrezo.mediaWidget.model;

public class UberMusicInfo extends PackagePlayerInfo
{
	public UberMusicInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "com.uberdroidstudio.ubermusic";
	}

	@Override
	public String getServicePackage()
	{
		return "com.uberdroidstudio.ubermusic";
	}
}
