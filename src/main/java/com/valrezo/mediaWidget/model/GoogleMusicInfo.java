/*
 * Describes a player whose returned service package differs from its package name; the service
 * package prefixes its preference keys. It reports media-button support, and getServiceIntent
 * targets the com.android.music.MediaPlaybackService class inside the player's package.
 */
package com.valrezo.mediaWidget.model;

import android.content.Intent;

public class GoogleMusicInfo extends PackagePlayerInfo
{
	public GoogleMusicInfo()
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
		return "com.google.android.music1234";
	}

	@Override
	public boolean supportsMediaButtons()
	{
		return true;
	}

	@Override
	public Intent getServiceIntent()
	{
		return (new Intent()).setClassName("com.google.android.music", "com.android.music.MediaPlaybackService");
	}
}
