/*
 * Re-exports string resource ids into this package, one constant per resource, each named as its
 * resource.
 */
package com.valrezo.iSyncr;

public final class Strings {
    /**
     * accountNameConfirm, accountNameTitle and platformDialogTitle pair by name with the
     * Layouts.accountNameDialog and Layouts.platformDialog layouts.
     */
    public final static int accountNameConfirm = valrezo.R.string.accountNameConfirm;
    public final static int accountNameTitle = valrezo.R.string.accountNameTitle;
    public final static int blog = valrezo.R.string.blog;
    public final static int changelog = valrezo.R.string.changelog;
    public final static int emailSupport = valrezo.R.string.emailSupport;
    public final static int extraLinkTitle = valrezo.R.string.extraLinkTitle;
    /**
     * extraLinkUrl is a resource id like the rest; the URL text comes from
     * getString(extraLinkUrl), so changing the link means editing the resource, not this field.
     */
    public final static int extraLinkUrl = valrezo.R.string.extraLinkUrl;
    public final static int faq = valrezo.R.string.faq;
    public final static int followUs = valrezo.R.string.followUs;
    public final static int liveListSettings = valrezo.R.string.liveListSettings;
    public final static int pageOneAction = valrezo.R.string.pageOneAction;
    public final static int pageThreeAction = valrezo.R.string.pageThreeAction;
    public final static int platformDialogTitle = valrezo.R.string.platformDialogTitle;
    public final static int supportChoiceMessage = valrezo.R.string.supportChoiceMessage;
    public final static int supportChoiceTitle = valrezo.R.string.supportChoiceTitle;
    public final static int usbTutorial = valrezo.R.string.usbTutorial;
    public final static int wifiTutorial = valrezo.R.string.wifiTutorial;

}
