/*
 * Re-exports the playlistBackground color resource id into this package.
 */
package com.valrezo.iSyncr;

public final class ColorIds {
    public final static int playlistBackground = valrezo.R.color.playlistBackground;

}
