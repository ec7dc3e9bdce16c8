/*
 * Re-exports drawable resource ids into this package. Each field is an int id for calls such as
 * Resources.getDrawable or ImageView.setImageResource, resolved through the generated valrezo.R
 * class. Most fields keep the resource name, while the camelCase ones map to snake_case resource
 * names.
 */
package com.valrezo.iSyncr;

public final class DrawableIds {
    /**
     * appIcon and app_icon both point at the same app_icon drawable, so they always hold equal ids
     * and either name can be used.
     */
    public final static int appIcon = valrezo.R.drawable.app_icon;
    public final static int app_icon = valrezo.R.drawable.app_icon;
    public final static int default_artwork = valrezo.R.drawable.default_artwork;
    public final static int drawer_shadow = valrezo.R.drawable.drawer_shadow;
    public final static int ic_drawer = valrezo.R.drawable.ic_drawer;
    public final static int ic_reset = valrezo.R.drawable.ic_reset;
    public final static int notification_icon = valrezo.R.drawable.notification_icon;
    public final static int pause = valrezo.R.drawable.pause;
    public final static int play = valrezo.R.drawable.play;
    public final static int playlist_icon = valrezo.R.drawable.playlist_icon;
    /**
     * repeat_all, repeat_off and repeat_one, like the shuffle and star pairs below, are separate
     * ids. Code that swaps an icon by state must pick the id itself, since resource ids need not
     * be consecutive.
     */
    public final static int repeat_all = valrezo.R.drawable.repeat_all;
    public final static int repeat_off = valrezo.R.drawable.repeat_off;
    public final static int repeat_one = valrezo.R.drawable.repeat_one;
    /**
     * serverOverlay maps to server_overlay, and the later camelCase fields follow the same
     * pattern. Renaming a resource means changing only the right-hand side.
     */
    public final static int serverOverlay = valrezo.R.drawable.server_overlay;
    public final static int shuffle_off = valrezo.R.drawable.shuffle_off;
    public final static int shuffle_on = valrezo.R.drawable.shuffle_on;
    public final static int socketOverlay = valrezo.R.drawable.socket_overlay;
    public final static int star_off = valrezo.R.drawable.star_off;
    public final static int star_on = valrezo.R.drawable.star_on;
    public final static int statusIcon = valrezo.R.drawable.status_icon;
    public final static int syncError = valrezo.R.drawable.sync_error;
    public final static int syncOff = valrezo.R.drawable.sync_off;
    public final static int syncOn = valrezo.R.drawable.sync_on;
    public final static int topLabelIcon = valrezo.R.drawable.top_label_icon;
    public final static int trackBlocked = valrezo.R.drawable.track_blocked;
    public final static int trackNo = valrezo.R.drawable.track_no;
    public final static int trackUnknown = valrezo.R.drawable.track_unknown;
    public final static int trackYes = valrezo.R.drawable.track_yes;

}
