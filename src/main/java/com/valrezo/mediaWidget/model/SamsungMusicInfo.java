/*
 * Configures PlayerInfoBase for a player whose service class, command actions and labelPackage are
 * set in the constructor. labelPackage equals packageName here, so its preference keys start with
 * the package name.
 */
package com.valrezo.mediaWidget.model;

public class SamsungMusicInfo extends PlayerInfoBase
{

	public SamsungMusicInfo()
	{
		packageName = "com.sec.android.app.music";
		serviceClass = "com.sec.android.app.music.player.service.CorePlayerService";
		playAction = "com.sec.android.app.music.musicservicecommand.togglepause";
		nextAction = "com.sec.android.app.music.musicservicecommand.next";
		previousAction = "com.sec.android.app.music.musicservicecommand.previous";
		labelPackage = "com.sec.android.app.music";
	}
}
