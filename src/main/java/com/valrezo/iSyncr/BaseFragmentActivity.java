/*
 * Base activity with helpers that other threads can call. showFragment posts a dialog fragment to
 * the UI thread, showDefaultFragment shows a NamePromptDialog that way, and startBackgroundTask
 * runs a ShareTextRunnable on a new thread for each call.
 */
package com.valrezo.iSyncr;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BaseFragmentActivity extends SherlockFragmentActivity {

    public void showFragment(final android.support.v4.app.DialogFragment frag) {
        runOnUiThread(new ShowDialogRunnable2(this, frag));
    }
    
    public void showDefaultFragment() {
        final android.support.v4.app.DialogFragment frag = new NamePromptDialog();
        showFragment(frag);
    }

    public void startBackgroundTask(String chunkTitle) {
        Thread t = new Thread(new ShareTextRunnable(this, chunkTitle));
        t.start();
    }
}
