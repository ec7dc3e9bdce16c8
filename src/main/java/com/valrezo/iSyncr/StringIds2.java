/*
 * Re-exports string resource ids into this package. Each value is an id for getString or a dialog
 * builder, not the text itself.
 */
package com.valrezo.iSyncr;

public final class StringIds2 {
    public final static int add_live_list = valrezo.R.string.add_live_list;
    public final static int delete = valrezo.R.string.delete;
    public final static int delete_message = valrezo.R.string.delete_message;
    public final static int delete_title = valrezo.R.string.delete_title;
    public final static int exporting_playlist = valrezo.R.string.exporting_playlist;
    public final static int new_live_list = valrezo.R.string.new_live_list;
    /**
     * no and yes are app strings, separate from the android.R.string.ok and cancel that
     * SetupFragment uses.
     */
    public final static int no = valrezo.R.string.no;
    public final static int no_live_lists_message = valrezo.R.string.no_live_lists_message;
    public final static int no_live_lists_title = valrezo.R.string.no_live_lists_title;
    public final static int playlist_selector_hint = valrezo.R.string.playlist_selector_hint;
    public final static int please_wait = valrezo.R.string.please_wait;
    public final static int yes = valrezo.R.string.yes;

}
