/*
 * Fixes the package of one player and reports that same package for its playback service.
 */
package com.valrezo.mediaWidget.model;

public class LithiumPlayerInfo extends PackagePlayerInfo
{
    @Override
    public String getPackageName()
    {
        return "com.haramitare.lithiumplayer";
    }
    
    @Override
    public String getServicePackage()
    {
        return "com.haramitare.lithiumplayer";
    }
}
