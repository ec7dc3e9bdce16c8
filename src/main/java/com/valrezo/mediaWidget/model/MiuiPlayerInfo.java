/*
 * Gives one player's fixed package and returns it again as the service package.
 */
package com.valrezo.mediaWidget.model;

public class MiuiPlayerInfo extends PackagePlayerInfo
{
    @Override
    public String getPackageName()
    {
        return "com.miui.player";
    }
    
    @Override
    public String getServicePackage()
    {
        return "com.miui.player";
    }
}
