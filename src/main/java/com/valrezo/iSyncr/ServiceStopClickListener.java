/*
 * A click calls SyncFragment.service.shutdownManagers, so the static service field must be set
 * before the view is tapped.
 */
package com.valrezo.iSyncr;

import android.view.View;

class ServiceStopClickListener implements View.OnClickListener
{
    final SyncFragment owner;
    ServiceStopClickListener(SyncFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        SyncFragment.service.shutdownManagers();
    }
}
