/*
 * Action-button click handler that calls shutdownManagers on the sync service that SyncFragment
 * shares statically.
 */
package com.valrezo.iSyncr;

import android.view.View;

class RefreshClickListener implements View.OnClickListener
{
    final SyncFragment fragment;
    RefreshClickListener(SyncFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View v)
    {
        SyncFragment.service.shutdownManagers();
    }
}
