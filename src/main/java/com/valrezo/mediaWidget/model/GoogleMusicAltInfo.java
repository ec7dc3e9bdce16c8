/*
 * Its service package differs from its package name, so its stored label, activity and receiver
 * keys stay apart from other classes that use this package.
 */
package com.valrezo.mediaWidget.model;

public class GoogleMusicAltInfo extends PackagePlayerInfo
{
	public GoogleMusicAltInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "com.google.android.music";
	}

	@Override
	public String getServicePackage()
	{
		return "com.google.android.music12345";
	}
}
