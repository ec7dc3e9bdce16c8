/*
 * Callback that receives each key event a FixedRelativeLayout dispatches, without consuming it.
 */
package com.valrezo.tools.ui;

import android.view.KeyEvent;

public interface KeyListener
{
	public void onKeyEvent(KeyEvent event);
}
