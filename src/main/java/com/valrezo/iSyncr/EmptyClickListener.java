/*
 * Click listener whose onClick has no body, so a view given it reacts to taps with no effect.
 */
package com.valrezo.iSyncr;

import android.view.View;

class EmptyClickListener implements View.OnClickListener
{
    final SyncFragment owner;
    EmptyClickListener(SyncFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
    }
}
