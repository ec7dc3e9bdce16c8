/*
 * Dismisses the owning QuickAction when Back is pressed while its popup is showing.
 */
package com.valrezo.tools.ui;

import android.view.KeyEvent;

class KeyDismissListener implements KeyListener
{
	final QuickAction quickAction;

	KeyDismissListener(QuickAction quickAction)
	{
		this.quickAction = quickAction;
	}

	@Override
	public void onKeyEvent(KeyEvent event)
	{
		// A repeat count of 0 skips auto-repeats from a held key; the up event after a dismissing
		// down finds the popup hidden and does nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			if (quickAction.popup.isShowing())
			{
				quickAction.dismiss();
			}
		}
	}
}
