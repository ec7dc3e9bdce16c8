/*
 * Touch interceptor for the popup window: it dismisses the QuickAction on a touch outside the
 * popup and consumes it, and lets other touches pass through.
 */
package com.valrezo.tools.ui;

import android.view.MotionEvent;
import android.view.View;

class QuickActionDismissListener implements View.OnTouchListener
{
	final QuickAction quickAction;

	QuickActionDismissListener(QuickAction quickAction)
	{
		this.quickAction = quickAction;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
		{
			quickAction.dismiss();

			return true;
		}

		return false;
	}
}
