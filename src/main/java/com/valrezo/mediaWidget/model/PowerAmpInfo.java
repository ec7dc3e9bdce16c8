/*
 * Identifies a player by package name and service package. Its saveLabelAndActivity override
 * discards the detected display name and stores a fixed label, so detectPlayer always saves that
 * constant.
 */
package com.valrezo.mediaWidget.model;

import android.content.Context;

public class PowerAmpInfo extends PackagePlayerInfo
{
	public PowerAmpInfo()
	{
	}

	@Override
	public void saveLabelAndActivity(Context ctx, String activityName, String displayName)
	{
		String newName = "PowerAMP";
		super.saveLabelAndActivity(ctx, activityName, newName);
	}

	@Override
	public String getPackageName()
	{
		return "com.maxmpz.audioplayer";
	}

	@Override
	public String getServicePackage()
	{
		return "com.maxmpz.audioplayer";
	}
}
