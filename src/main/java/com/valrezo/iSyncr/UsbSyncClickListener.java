/*
 * On tap, starts a USB sync on the hosting activity, which is cast to ActivityMain. It does
 * nothing while the fragment has no activity.
 */
package com.valrezo.iSyncr;

import android.support.v4.app.FragmentActivity;
import android.view.View;

class UsbSyncClickListener
    implements android.view.View.OnClickListener
{

    UsbSyncClickListener(UsbSyncFragment usbsyncfragment)
    {
        owner = usbsyncfragment;
    }

    public void onClick(View view)
    {
        FragmentActivity fragmentactivity = owner.getActivity();
        if(fragmentactivity != null)
            ((ActivityMain)fragmentactivity).startUsbSync();
    }

    final UsbSyncFragment owner;
}
