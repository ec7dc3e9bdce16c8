/*
 * Binds one player entry to a package string that doubles as its service package.
 */
package com.valrezo.mediaWidget.model;

public class PlayerProInfo extends PackagePlayerInfo
{
    @Override
    public String getPackageName()
    {
        return "com.tbig.playerpro";
    }
    
    @Override
    public String getServicePackage()
    {
        return "com.tbig.playerpro";
    }
}
