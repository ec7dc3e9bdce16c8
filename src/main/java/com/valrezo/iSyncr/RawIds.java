/*
 * Re-exports the live_lists raw resource id, which Resources.openRawResource opens as a stream.
 */
package com.valrezo.iSyncr;

public final class RawIds {
    public final static int live_lists = valrezo.R.raw.live_lists;

}
