/*
 * Compares a host's version code against fixed versions that SyncFileUtils.parseVersionCode parses
 * once, when the class loads; the checks rely on those codes ordering versions numerically.
 */
package com.valrezo.iSyncr.WiFi;

public class VersionChecks
{
    private static final int VERSION_1_5_0 = SyncFileUtils.parseVersionCode("1.5.0");
    private static final int VERSION_2_9_9 = SyncFileUtils.parseVersionCode("2.9.9");
    private static final int VERSION_4_0_0 = SyncFileUtils.parseVersionCode("4.0.0");
    private static final int VERSION_4_0_1 = SyncFileUtils.parseVersionCode("4.0.1");
    private static final int VERSION_4_0_2 = SyncFileUtils.parseVersionCode("4.0.2");
    private static final int VERSION_3_0_0 = SyncFileUtils.parseVersionCode("3.0.0");
    
    public static boolean isNewerThan1_5_0(HostInfo inHostInfo)
    {
        // A null HostInfo throws NullPointerException here and in every other check.
        return inHostInfo.getVersion() > VERSION_1_5_0;
    }
    
    public static boolean isNewerThan2_9_9(HostInfo inHostInfo)
    {
        return inHostInfo.getVersion() > VERSION_2_9_9;
    }

    public static boolean isNewerThan4_0_0(HostInfo inHostInfo)
    {
        // Strictly greater: a host reporting exactly 4.0.0 gets false, so ListPlaylistsRequest
        // uses getPlaylistNames for it.
        return inHostInfo.getVersion() > VERSION_4_0_0;
    }

    public static boolean isNewerThan4_0_1(HostInfo inHostInfo)
    {
        return inHostInfo.getVersion() > VERSION_4_0_1;
    }

    public static boolean isNewerThan4_0_2(HostInfo inHostInfo)
    {
        return inHostInfo.getVersion() > VERSION_4_0_2;
    }

    public static boolean isAtLeast3_0_0(HostInfo inHostInfo)
    {
        // The only check using >=, so a host at exactly 3.0.0 passes.
        return inHostInfo.getVersion() >= VERSION_3_0_0;
    }
}
