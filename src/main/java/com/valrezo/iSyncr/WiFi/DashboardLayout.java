/*
 * Lays out its children as a grid of equal-sized cells, skipping any child whose visibility is 8.
 * onMeasure sizes each counted child to the largest one and keeps those maxima in fields; onLayout
 * reads them to choose cells per row so horizontal and vertical gaps come out closest, then places
 * each child.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DashboardLayout extends ViewGroup
{
  private int maxChildWidth = 0;
  private int maxChildHeight = 0;

  public DashboardLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs, 0);
  }

  public DashboardLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    this.maxChildWidth = 0;
    this.maxChildHeight = 0;

    int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, -2147483648);
    int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, -2147483648);

    int count = getChildCount();
    for (int i = 0; i < count; i++)
    {
      View child = getChildAt(i);
      if (child.getVisibility() != 8)
      {
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        this.maxChildWidth = Math.max(this.maxChildWidth, child.getMeasuredWidth());
        this.maxChildHeight = Math.max(this.maxChildHeight, child.getMeasuredHeight());
      }

    }

    // Second pass: every counted child is measured again with specs built from the largest width
    // and height found, so all cells share one size.
    childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxChildWidth, 1073741824);
    childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxChildHeight, 1073741824);

    for (int i = 0; i < count; i++)
    {
      View child = getChildAt(i);
      if (child.getVisibility() != 8)
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
    setMeasuredDimension(resolveSize(this.maxChildWidth, widthMeasureSpec), resolveSize(this.maxChildHeight, heightMeasureSpec));
  }

  @Override
protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    int width = r - l;
    int height = b - t;

    int count = getChildCount();
    int visible = 0;

    for (int i = 0; i < count; i++)
    {
      if (getChildAt(i).getVisibility() != 8) {
        visible++;
      }
    }
    // Nothing to place; returning here avoids dividing by a zero row count below.
    if (visible == 0) {
      return;
    }
    // In this search maxColumns is the number of cells per row and columns is the resulting number
    // of rows.
    int maxColumns = 1;
    int bestScore = 2147483647;
    int columns;
    int xEmpty;
    int yEmpty;
    // Grow the column count while the horizontal and vertical spacing get closer to each other.
    while (true)
    {
      // Example: four 100x100 children in 400x400. One per row: 4 rows, gaps 150 and 0, score 150.
      // Two per row: 2 rows, gaps 66 and 66, score 0. Three per row: 2 rows, gaps 25 and 66, score
      // 41, times 10 is 410, so it backs up to 2x2.
      columns = (visible - 1) / maxColumns + 1;

      xEmpty = (width - this.maxChildWidth * maxColumns) / (maxColumns + 1);
      yEmpty = (height - this.maxChildHeight * columns) / (columns + 1);
      int score = Math.abs(yEmpty - xEmpty);
      // A grid whose last row is only partly filled is penalised tenfold.
      if (columns * maxColumns != visible) {
        score *= 10;
      }

      // Once a count scores no better than the last, step back one and recompute rows and gaps,
      // because the values just computed belong to the rejected count.
      if (score >= bestScore) {
        maxColumns--;

        columns = (visible - 1) / maxColumns + 1;

        xEmpty = (width - this.maxChildWidth * maxColumns) / (maxColumns + 1);
        yEmpty = (height - this.maxChildHeight * columns) / (columns + 1);
        break;
      }
      if (columns != 1)
      {
        bestScore = score;
        maxColumns++;
      }
      else {
        break;
      }
    }

    // A negative gap means the cells do not fit; with zero gap the cells split the space evenly
    // and may come out smaller than the children measured.
    xEmpty = Math.max(0, xEmpty);
    yEmpty = Math.max(0, yEmpty);

    int xWidth = (width - xEmpty * (maxColumns + 1)) / maxColumns;
    int yHeight = (height - yEmpty * (columns + 1)) / columns;

    int index = 0;
    for (int i = 0; i < count; i++)
    {
      View child = getChildAt(i);
      if (child.getVisibility() != 8)
      {
        int row = index / maxColumns;
        int col = index % maxColumns;

        int l2 = xEmpty * (col + 1) + xWidth * col;
        int t2 = yEmpty * (row + 1) + yHeight * row;
        // With no gap, the last column and the last row stretch to this view's own right and bottom
        // edges.
        int r2 = (xEmpty == 0) && (col == maxColumns - 1) ? width : l2 + xWidth;
        int b2 = (yEmpty == 0) && (row == columns - 1) ? height : t2 + yHeight;
        child.layout(l2, t2, r2, b2);
        index++;
      }
    }
  }
}
