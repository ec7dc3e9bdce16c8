/*
 * RelativeLayout that lets one outside KeyListener observe the key events it dispatches, and
 * records its latest size. QuickAction uses it as the popup root so that a Back press can dismiss
 * the popup.
 */
package com.valrezo.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FixedRelativeLayout extends RelativeLayout
{
	/**
	 * Size from the latest onSizeChanged; both stay 0 until the first layout pass.
	 */
	int width = 0;
	int height = 0;

	public FixedRelativeLayout(Context context)
	{
		super(context);
	}

	public FixedRelativeLayout(Context context, AttributeSet paramAttributeSet)
	{
		super(context, paramAttributeSet);
	}

	public FixedRelativeLayout(Context context, AttributeSet paramAttributeSet, int paramInt)
	{
		super(context, paramAttributeSet, paramInt);
	}

	private KeyListener keyListener;

	public void setDispatchKeyListener(KeyListener listener)
	{
		keyListener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The listener only observes: the event still goes to super, so children and default
		// handling see it too.
		if (keyListener != null)
		{
			keyListener.onKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int old_w, int old_h)
	{
		super.onSizeChanged(w, h, old_w, old_h);
		width = w;
		height = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
}
