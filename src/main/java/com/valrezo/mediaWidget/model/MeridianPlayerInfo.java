/*
 * Maps one player entry to a fixed package used for both the app and its service.
 */
package com.valrezo.mediaWidget.model;

public class MeridianPlayerInfo extends PackagePlayerInfo
{
    @Override
    public String getPackageName()
    {
        return "org.iii.romulus.meridian";
    }
    
    @Override
    public String getServicePackage()
    {
        return "org.iii.romulus.meridian";
    }
}
