/*
 * Reports one fixed package as both the player's app package and its service package.
 */
package com.valrezo.mediaWidget.model;

public class RbMPlayerInfo extends PackagePlayerInfo
{
    @Override
    public String getPackageName()
    {
        return "com.rb.mplayer";
    }
    
    @Override
    public String getServicePackage()
    {
        return "com.rb.mplayer";
    }
}
