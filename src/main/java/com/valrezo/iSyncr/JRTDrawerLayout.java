/*
 * A DrawerLayout that does not handle the back key itself. For BACK, both key handlers return
 * false without calling the DrawerLayout versions, which leaves the key unconsumed for the
 * activity; all other keys go to DrawerLayout as usual.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class JRTDrawerLayout extends DrawerLayout {

    public JRTDrawerLayout(Context context) {
        super(context);
    }

    public JRTDrawerLayout(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor with a default style of 0.
        this(context, attrs, 0);
    }

    public JRTDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

}
