/*
 * Touch listener on the popup root that dismisses the QuickAction on a press that the root itself
 * receives.
 */
package com.valrezo.tools.ui;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener
{
	final QuickAction quickAction;

	OutsideTouchListener(QuickAction quickAction)
	{
		this.quickAction = quickAction;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& quickAction.popup.isShowing())
		{
			quickAction.dismiss();
			// Returns true only when it dismissed, which consumes that press; otherwise the root
			// handles the touch normally.
			return true;
		}

		return false;
	}
}
