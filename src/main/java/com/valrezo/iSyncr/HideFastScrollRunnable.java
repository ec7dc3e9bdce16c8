/*
 * Turns the list's always-visible fast scroll back off; ScrollStateListener posts it 750 ms after
 * scrolling stops. It does nothing unless the list exists and scrolling is still flagged.
 */
package com.valrezo.iSyncr;

import android.annotation.SuppressLint;

class HideFastScrollRunnable implements Runnable
{
    final SyncFragment fragment;

    HideFastScrollRunnable(SyncFragment fragment)
    {
        this.fragment = fragment;
    }

    @SuppressLint("NewApi")
    public void run()
    {
        if (fragment.listView != null && fragment.scrolling)
        {
            fragment.listView.setFastScrollAlwaysVisible(false);
            fragment.scrolling = false;
        }
    }
}
