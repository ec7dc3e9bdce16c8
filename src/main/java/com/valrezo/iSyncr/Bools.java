/*
 * Re-exports the isMac boolean resource id, the same one BoolIds holds.
 */
package com.valrezo.iSyncr;

public final class Bools {
    public final static int isMac = valrezo.R.bool.isMac;

}
