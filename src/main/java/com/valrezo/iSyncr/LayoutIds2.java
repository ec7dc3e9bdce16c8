/*
 * Re-exports layout resource ids into this package. notificationProgress and notificationText here
 * are layouts to inflate, while IdRes uses the same names for view ids.
 */
package com.valrezo.iSyncr;

public final class LayoutIds2 {
    public final static int RULE_LAYOUT = valrezo.R.layout.rule_layout;
    public final static int notificationProgress = valrezo.R.layout.notification_progress;
    public final static int notificationText = valrezo.R.layout.notification_text;
    public final static int playerListItem = valrezo.R.layout.player_list_item;
    public final static int widget_big = valrezo.R.layout.widget_big;
    public final static int widget_normal = valrezo.R.layout.widget_normal;
    public final static int widget_one_by_four = valrezo.R.layout.widget_one_by_four;

}
