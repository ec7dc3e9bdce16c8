/*
 * Holds three int layout constants copied from the referenced layout class under fixed field
 * names.
 */
package com.valrezo.tools;

public final class ResourceIdsTwo {
    public final static int layoutIdOne = valrezo.R.layout.regular_dialog_progress;
    public final static int layoutIdTwo = valrezo.R.layout.regular_dialog;
    public final static int layoutIdThree = valrezo.R.layout.regular_dialog_text;

}
