/*
 * Identifies a player by its package name, which it also returns as the service package that
 * prefixes its preference keys.
 */
package com.valrezo.mediaWidget.model;

public class DoubleTwistInfo extends PackagePlayerInfo
{
	public DoubleTwistInfo()
	{
	}

	@Override
	public String getPackageName()
	{
		return "com.doubleTwist.androidPlayer";
	}

	@Override
	public String getServicePackage()
	{
		return "com.doubleTwist.androidPlayer";
	}
}
