/*
 * Defines a player entry whose app package and service package are the same fixed string.
 */
package com.valrezo.mediaWidget.model;

public class ConservativeMeridianPlayerInfo extends PackagePlayerInfo
{
    @Override
    public String getPackageName()
    {
        return "org.iii.romulus.meridian.conservative";
    }
    
    @Override
    public String getServicePackage()
    {
        return "org.iii.romulus.meridian.conservative";
    }
}
