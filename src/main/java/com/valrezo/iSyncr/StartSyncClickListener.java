/*
 * Click handler that runs each sync attempt on a new thread with StartSyncRunnable, which keeps
 * the storage checks off the UI thread.
 */
package com.valrezo.iSyncr;

import android.view.View;

class StartSyncClickListener implements View.OnClickListener
{
    final SyncFragment fragment;
    StartSyncClickListener(SyncFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // start sync
        final Thread thread = new Thread(new StartSyncRunnable(this));
        thread.start();
    }
}
