/*
 * Re-exports view id resources into this package, for calls such as findViewById. The upper-case
 * fields name the views of the rule editor, and the rest keep their resource names.
 */
package com.valrezo.iSyncr;

public final class IdRes {
    /**
     * Upper-case names here differ from the resource names; for example, EDITOR_LAYOUT refers to
     * editor_layout.
     */
    public final static int EDITOR_LAYOUT = valrezo.R.id.editor_layout;
    public final static int FIELD_SPINNER = valrezo.R.id.field_spinner;
    public final static int OPERATION_SPINNER = valrezo.R.id.operation_spinner;
    public final static int REQUIRED_CHECKBOX = valrezo.R.id.required_checkbox;
    public final static int SUMMARY_BUTTON = valrezo.R.id.summary_button;
    public final static int VALUE_DATE = valrezo.R.id.value_date;
    public final static int VALUE_TEXT = valrezo.R.id.value_text;
    public final static int album = valrezo.R.id.album;
    public final static int artist = valrezo.R.id.artist;
    public final static int artwork = valrezo.R.id.artwork;
    public final static int icon = valrezo.R.id.icon;
    public final static int itemText = valrezo.R.id.itemText;
    public final static int launch_player = valrezo.R.id.launch_player;
    public final static int next = valrezo.R.id.next;
    public final static int notificationProgress = valrezo.R.id.notificationProgress;
    /**
     * notificationProgress and notificationText here are view ids. LayoutIds2 has layout ids under
     * the same names, and the two are not interchangeable.
     */
    public final static int notificationText = valrezo.R.id.notificationText;
    public final static int notificationTitle = valrezo.R.id.notificationTitle;
    public final static int play_pause = valrezo.R.id.play_pause;
    public final static int previous = valrezo.R.id.previous;
    public final static int progressStub = valrezo.R.id.progressStub;
    public final static int repeat = valrezo.R.id.repeat;
    public final static int shuffle = valrezo.R.id.shuffle;
    /**
     * star1 to star5 are five separate ids, not a range. Code that walks the stars must list each
     * one, since resource ids need not be consecutive.
     */
    public final static int star1 = valrezo.R.id.star1;
    public final static int star2 = valrezo.R.id.star2;
    public final static int star3 = valrezo.R.id.star3;
    public final static int star4 = valrezo.R.id.star4;
    public final static int star5 = valrezo.R.id.star5;
    public final static int statusIcon = valrezo.R.id.statusIcon;
    public final static int sync_notification = valrezo.R.id.sync_notification;
    public final static int title = valrezo.R.id.title;

}
