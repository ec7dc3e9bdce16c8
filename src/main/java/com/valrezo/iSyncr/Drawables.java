/*
 * Re-exports the drawable ids of four site icons into this package; none of them is repeated in
 * DrawableIds.
 */
package com.valrezo.iSyncr;

public final class Drawables {
    public final static int facebook = valrezo.R.drawable.facebook;
    public final static int googlePlus = valrezo.R.drawable.google_plus;
    public final static int twitter = valrezo.R.drawable.twitter;
    public final static int youtube = valrezo.R.drawable.youtube;

}
