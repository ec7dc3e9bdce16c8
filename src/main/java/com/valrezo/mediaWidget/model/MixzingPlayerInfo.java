/*
 * Describes a player solely by its package, which is reported as both app and service package.
 */
package com.valrezo.mediaWidget.model;

public class MixzingPlayerInfo extends PackagePlayerInfo
{
    @Override
    public String getPackageName()
    {
        return "com.mixzing.basic";
    }
    
    @Override
    public String getServicePackage()
    {
        return "com.mixzing.basic";
    }
}
