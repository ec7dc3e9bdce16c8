/*
 * Maps layout names to identifiers from the valrezo.R.layout resource class so other code can
 * refer to them through one holder. One field, ROW_LAYOUT, is instead set from a literal in the
 * static block.
 */
package com.valrezo.iSyncr;

public final class LayoutIds {
    /**
     * The only field not taken from the R class; being assigned in a static block, it is not a
     * compile-time constant.
     */
    public static final int ROW_LAYOUT;
    public final static int accountDialog = valrezo.R.layout.account_dialog;
    public final static int action_bar_custom = valrezo.R.layout.action_bar_custom;
    public final static int action_progress = valrezo.R.layout.action_progress;
    public final static int activity_build_live_list = valrezo.R.layout.activity_build_live_list;
    public final static int activity_main = valrezo.R.layout.activity_main;
    public final static int activity_playlist_selector = valrezo.R.layout.activity_playlist_selector;
    public final static int drawer_list_item = valrezo.R.layout.drawer_list_item;
    public final static int hostDialog = valrezo.R.layout.host_dialog;
    public final static int hostListItem = valrezo.R.layout.host_list_item;
    /**
     * Points to the same layout as hostListItem, so both fields hold the same value.
     */
    public final static int hostRow = valrezo.R.layout.host_list_item;
    public final static int list_fragment = valrezo.R.layout.list_fragment;
    public final static int live_list_row = valrezo.R.layout.live_list_row;
    public final static int passwordDialog = valrezo.R.layout.password_dialog;
    public final static int playerListItem = valrezo.R.layout.player_list_item;
    public final static int playlistListItem = valrezo.R.layout.playlist_list_item;
    public final static int playlistRow = valrezo.R.layout.playlist_name_row;
    public final static int playlist_row = valrezo.R.layout.playlist_row;
    public final static int seekDialog = valrezo.R.layout.seek_dialog;
    public final static int selectDrive = valrezo.R.layout.select_drive;
    public final static int selectPlayCount = valrezo.R.layout.select_play_count;
    public final static int splash = valrezo.R.layout.splash;
    public final static int trackRow = valrezo.R.layout.track_row;
    public final static int trackSync = valrezo.R.layout.track_sync;
    public final static int trackSyncBrowser = valrezo.R.layout.track_sync_browser;
    public final static int usb_sync = valrezo.R.layout.usb_sync;
    public final static int wifiSync = valrezo.R.layout.wifi_sync;
    public final static int wifi_log = valrezo.R.layout.wifi_log;

    static {
        ROW_LAYOUT = 2130968597;
    }
}
