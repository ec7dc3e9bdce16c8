/*
 * Re-exports layout resource ids for dialogs, the help list and the live list settings into this
 * package; constants only, like LayoutIds2.
 */
package com.valrezo.iSyncr;

public final class Layouts {
    public final static int accountNameDialog = valrezo.R.layout.account_name_dialog;
    public final static int helpList = valrezo.R.layout.help_list;
    public final static int liveListSettings = valrezo.R.layout.live_list_settings;
    public final static int platformDialog = valrezo.R.layout.platform_dialog;
    public final static int platformItem = valrezo.R.layout.platform_item;

}
