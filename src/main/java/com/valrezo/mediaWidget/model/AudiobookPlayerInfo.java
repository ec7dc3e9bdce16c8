/*
 * Names one player by a single package string, returned both as its app package and as its service
 * package.
 */
package com.valrezo.mediaWidget.model;

public class AudiobookPlayerInfo extends PackagePlayerInfo
{
    @Override
    public String getPackageName()
    {
        return "de.stohelit.audiobookplayer";
    }
    
    @Override
    public String getServicePackage()
    {
        return "de.stohelit.audiobookplayer";
    }
}
