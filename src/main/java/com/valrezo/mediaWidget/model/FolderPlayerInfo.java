/*
 * Supplies one player's package name, reused unchanged as the package its service lives in.
 */
package com.valrezo.mediaWidget.model;

public class FolderPlayerInfo extends PackagePlayerInfo
{
    @Override
    public String getPackageName()
    {
        return "de.stohelit.folderplayer";
    }
    
    @Override
    public String getServicePackage()
    {
        return "de.stohelit.folderplayer";
    }
}
