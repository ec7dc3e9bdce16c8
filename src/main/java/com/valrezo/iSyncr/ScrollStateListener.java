/*
 * On Honeycomb and later, shows the list's fast-scroll bar while the list scrolls and hides it 750
 * ms after scrolling stops. The fragment's scrolling flag holds the state.
 */
package com.valrezo.iSyncr;

import android.annotation.SuppressLint;
import android.widget.AbsListView;

import com.valrezo.tools.DeviceCapabilities;

class ScrollStateListener implements AbsListView.OnScrollListener
{
    final SyncFragment fragment;
    ScrollStateListener(SyncFragment fragment)
    {
        this.fragment = fragment;
    }

    @SuppressLint("NewApi")
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (DeviceCapabilities.hasHoneycomb())
        {
            // State 0 is idle, and the hide is posted only when a scroll had shown the bar.
            if (scrollState == 0)
            {
                if (fragment.scrolling)
                    fragment.handler.postDelayed(fragment.hideScrollbarTask, 750L);
            }
            else if (!fragment.scrolling)
            {
                // The pending hide is cancelled first so it can't hide the bar that is about to be
                // shown.
                fragment.handler.removeCallbacks(fragment.hideScrollbarTask);
                fragment.listView.setFastScrollAlwaysVisible(true);
                fragment.scrolling = true;
            }
        }
    }

    public void onScroll(AbsListView absListView, int int1, int int2, int int3)
    {

    }

}
