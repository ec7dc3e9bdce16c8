/*
 * Sync-button handler for WifiDialogFragment: closes the dialog, then starts a sync with
 * SyncFragment.hostInfo on the shared service.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

import com.valrezo.iSyncr.WiFi.ISyncrWiFiService;

class WifiConnectListener implements DialogInterface.OnClickListener
{
    final WifiDialogFragment dialog;
    WifiConnectListener(WifiDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        ISyncrWiFiService service = SyncFragment.service;
        // If either the service or the host info is still null, the click only closes the dialog.
        if (service != null && SyncFragment.hostInfo != null)
        {
            service.startSyncWith(SyncFragment.hostInfo);
        }
    }
}
