/*
 * Identifies a player by one fixed package, which also serves as its service package.
 */
package com.valrezo.mediaWidget.model;

public class IiivPlayerInfo extends PackagePlayerInfo
{
    @Override
    public String getPackageName()
    {
        return "org.iii.ro.iiivpa";
    }
    
    @Override
    public String getServicePackage()
    {
        return "org.iii.ro.iiivpa";
    }
}
