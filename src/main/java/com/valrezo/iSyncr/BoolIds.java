/*
 * Re-exports boolean resource ids into this package. Each value is an id to pass to
 * Resources.getBoolean, not the flag itself, so comparing it with true or false is meaningless.
 */
package com.valrezo.iSyncr;

public final class BoolIds {
    public final static int carrier_locked = valrezo.R.bool.carrier_locked;
    public final static int isFree = valrezo.R.bool.isFree;
    public final static int isMac = valrezo.R.bool.isMac;
    public final static int is_full_version = valrezo.R.bool.is_full_version;
    public final static int paid_app = valrezo.R.bool.paid_app;
    public final static int skip_mac_migration = valrezo.R.bool.skip_mac_migration;

}
