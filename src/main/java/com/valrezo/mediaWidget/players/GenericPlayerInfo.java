package com.valrezo.mediaWidget.players;

import com.valrezo.mediaWidget.model.PackagePlayerInfo;

/**
 * An entry of AppUtils.MEDIA_RECEIVERS whose player the code names nowhere: with no package name
 * it matches no installed MEDIA_BUTTON receiver, so it is never offered or selected.
 */
public class GenericPlayerInfo extends PackagePlayerInfo
{
	public GenericPlayerInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "";
	}

	@Override
	public String getServicePackage()
	{
		return "";
	}
}
