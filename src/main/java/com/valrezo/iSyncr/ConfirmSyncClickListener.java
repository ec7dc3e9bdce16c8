/*
 * Handles the positive button of the no-live-lists dialog by scanning storage and copying the live
 * list resources for that scan. It then signals a media sync and refreshes the main screen's
 * fragment.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.DialogInterface;

import com.valrezo.tools.ScanResult;

import java.io.IOException;

// if the user agreed, copy the live list resources
class ConfirmSyncClickListener implements DialogInterface.OnClickListener {
	final ConfirmSyncDialog owner;
	final Activity activity;

	ConfirmSyncClickListener(ConfirmSyncDialog confirmSyncDialog, Activity activity) {
		owner = confirmSyncDialog;
		this.activity = activity;
	}

	public void onClick(DialogInterface i, int arg1)
	{
		// An IOException from the scan or copy is swallowed, and the sync signal and refresh below
		// still run.
		try {
			ScanResult sr = StorageConfig.scanStorage(activity);
			LiveListsStore.copyLiveListsResource(activity, sr);
		} catch (IOException e1) {
		}
		SyncService.sendMediaMounted(activity, null, true);
		if (activity instanceof ActivityMain)
		{
			((ActivityMain)activity).refreshFragment();
		}
	}
}
