/*
 * Configures PlayerInfoBase for a player in the com.android.music package. labelPackage differs
 * from packageName, so its preference keys do not collide with other descriptions of that package.
 */
package com.valrezo.mediaWidget.model;

public class AospMusicInfo extends PlayerInfoBase
{

	public AospMusicInfo()
	{
		packageName = "com.android.music";
		serviceClass = "com.android.music.player.service.CorePlayerService";
		playAction = "com.android.music.musicservicecommand.togglepause";
		nextAction = "com.android.music.musicservicecommand.next";
		previousAction = "com.android.music.musicservicecommand.previous";
		labelPackage = "com.android.music.CorePlayer";
	}
}
