/*
 * Shows the share-sent string as a short toast using the activity held by the owning
 * ShareTextRunnable; it is meant to run on the UI thread.
 */
package com.valrezo.iSyncr;

import android.widget.Toast;

class ToastRunnable implements Runnable
{
    final ShareTextRunnable owner;
    
    ToastRunnable(ShareTextRunnable owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        Toast.makeText(owner.activity, StringIds.shareSent, Toast.LENGTH_SHORT).show();
    }
}
