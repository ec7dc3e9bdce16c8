/*
 * View click handler that calls shutdownManagers on the static SyncFragment.service, which must be
 * non-null when the view is tapped.
 */
package com.valrezo.iSyncr;

import android.view.View;

class ServiceStartClickListener implements View.OnClickListener
{
    final SyncFragment owner;
    ServiceStartClickListener(SyncFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        SyncFragment.service.shutdownManagers();
    }
}
