/*
 * Cancel handler for the dialog built by buildErrorDialog: it sets a flag through
 * AppUtils.setRocketPlayerShown on the application context, cancels the dialog and finishes the
 * activity.
 */
package com.valrezo.mediaWidget;

import android.content.DialogInterface;

import com.valrezo.iSyncr.AppUtils;

class CancelClickListener implements DialogInterface.OnClickListener {
    
    final ActivitySelectMusicPlayer activity;
    CancelClickListener(ActivitySelectMusicPlayer a) {
        activity = a;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.setRocketPlayerShown(activity.getApplicationContext(), true);
        
        dialog.cancel();
        activity.finish();
    }
}
