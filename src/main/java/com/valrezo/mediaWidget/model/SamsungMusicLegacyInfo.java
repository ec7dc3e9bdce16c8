/*
 * Uses the same package as the other configuration of this player but a different service class
 * and labelPackage. Its stored label, activity and receiver therefore sit under separate
 * preference keys.
 */
package com.valrezo.mediaWidget.model;

public class SamsungMusicLegacyInfo extends PlayerInfoBase
{

	public SamsungMusicLegacyInfo()
	{
		packageName = "com.sec.android.app.music";
		serviceClass = "com.sec.android.app.music.CorePlayerService";
		playAction = "com.sec.android.app.music.musicservicecommand.togglepause";
		nextAction = "com.sec.android.app.music.musicservicecommand.next";
		previousAction = "com.sec.android.app.music.musicservicecommand.previous";
		labelPackage = "com.sec.android.app.music.CorePlayerService";
	}
}
