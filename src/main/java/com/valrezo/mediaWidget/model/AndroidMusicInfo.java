/*
 * Describes the player in the com.android.music package. It reports media-button support, and
 * getServiceIntent targets the MediaPlaybackService class in that package explicitly.
 */
package com.valrezo.mediaWidget.model;

import android.content.Intent;

public class AndroidMusicInfo extends PackagePlayerInfo
{
	public AndroidMusicInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "com.android.music";
	}

	@Override
	public String getServicePackage()
	{
		return "com.android.music";
	}

	@Override
	public boolean supportsMediaButtons()
	{
		return true;
	}

	@Override
	public Intent getServiceIntent()
	{
		return (new Intent()).setClassName("com.android.music", "com.android.music.MediaPlaybackService");
	}
}
