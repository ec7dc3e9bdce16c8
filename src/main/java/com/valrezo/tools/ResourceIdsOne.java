/*
 * Holds four int id constants copied from the referenced id class, so code can use them through
 * these field names.
 */
package com.valrezo.tools;

public final class ResourceIdsOne {
    public final static int resourceIdOne = valrezo.R.id.txt_relative;
    public final static int resourceIdTwo = valrezo.R.id.progress_bar_relative;
    public final static int resourceIdThree = valrezo.R.id.txt_progress_text;
    public final static int resourceIdFour = valrezo.R.id.lv_main;

}
