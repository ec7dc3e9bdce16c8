/*
 * Image view that forces a square measured size, or the measured width with a fixed height when
 * fixedHeight is set.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView
{
	private int squareSize = 0;
	/**
	 * -1 means no fixed height; any other value is used as the measured height.
	 */
	private int fixedHeight = -1;

	public SquareImageView(Context context)
	{
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (fixedHeight == -1)
		{
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			// The view shrinks to its smaller side, so 300 by 200 becomes 200 by 200; comparing
			// with the size from the last pass lets an already square result skip the reset.
			if ((squareSize != height) || (squareSize != width))
			{
				squareSize = Math.min(width, height);
				setMeasuredDimension(squareSize, squareSize);
			}
		}
		else
		{
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			if ((fixedHeight != height) || (squareSize != width))
			{
				squareSize = width;
				setMeasuredDimension(squareSize, fixedHeight);
			}
		}
	}

}
