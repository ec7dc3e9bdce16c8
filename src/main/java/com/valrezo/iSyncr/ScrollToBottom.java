/*
 * Smoothly scrolls the fragment's scroll view down to the log view's bottom edge; it is queued
 * through post.
 */
package com.valrezo.iSyncr;

class ScrollToBottom
    implements Runnable
{

    ScrollToBottom(WiFiLogFragment wifilogfragment)
    {
        fragment = wifilogfragment;
    }

    public void run() {
        fragment.scrollView.smoothScrollTo(0, fragment.logView.getBottom());
    }

    final WiFiLogFragment fragment;
}
