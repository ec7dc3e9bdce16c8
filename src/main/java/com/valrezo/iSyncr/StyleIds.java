/*
 * Re-exports the app_theme style resource id; pass it to setTheme before the content view is set.
 */
package com.valrezo.iSyncr;

public final class StyleIds {
    public final static int app_theme = valrezo.R.style.app_theme;

}
