/*
 * Shows a DialogFragment under the tag "dialog" on the track browser and replaces any fragment
 * already under that tag. It does nothing once the activity is finishing.
 */
package com.valrezo.iSyncr;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

class ShowFragmentDialogRunnable implements Runnable
{
    final ActivityTrackSyncBrowser browser;
    final DialogFragment dialog;
    ShowFragmentDialogRunnable(ActivityTrackSyncBrowser browser, DialogFragment dialog)
    {
        this.browser = browser;
        this.dialog = dialog;
    }

    public void run()
    {
        try
        {
            if (!browser.isFinishing())
            {
                FragmentTransaction ft = browser.getSupportFragmentManager().beginTransaction();

                // An earlier fragment with the same tag is passed to ft.remove before the new one is
                // shown.
                Fragment prev = browser.getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null)
                    ft.remove(prev);

                // Adding the transaction to the back stack lets Back pop the dialog.
                ft.addToBackStack(null);
                // show commits the transaction. A commit made after the activity has saved its
                // state throws IllegalStateException, which is caught and ignored.
                dialog.show(ft, "dialog");
            }
        }
        catch (IllegalStateException e)
        {

        }
    }
}
