/*
 * Re-exports boolean resource ids, each read with Resources.getBoolean. full_version is a
 * different resource from BoolIds.is_full_version.
 */
package com.valrezo.iSyncr;

public final class ResourceIdsIo {
    public final static int full_version = valrezo.R.bool.full_version;
    public final static int isTablet = valrezo.R.bool.isTablet;
    public final static int quickLoad = valrezo.R.bool.quickLoad;
    public final static int skipExpiryCheck = valrezo.R.bool.skipExpiryCheck;

}
