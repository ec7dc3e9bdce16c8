/*
 * Identifies a player by its package name, which it also returns as the service package that
 * prefixes its preference keys.
 */
package com.valrezo.mediaWidget.model;

public class SonyEricssonMusicInfo extends PackagePlayerInfo
{
	public SonyEricssonMusicInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "com.sonyericsson.music";
	}

	@Override
	public String getServicePackage()
	{
		return "com.sonyericsson.music";
	}
}
