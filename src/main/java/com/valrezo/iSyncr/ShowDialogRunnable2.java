/*
 * Shows a DialogFragment under the tag "dialog" after removing any fragment already holding that
 * tag, in one back-stack transaction, so only one tagged dialog is present at a time. Nothing is
 * shown when the activity is finishing.
 */
package com.valrezo.iSyncr;

import android.support.v4.app.Fragment;

class ShowDialogRunnable2 implements java.lang.Runnable
{

    final com.valrezo.iSyncr.BaseFragmentActivity activity;
    final android.support.v4.app.DialogFragment fragment;
    ShowDialogRunnable2(com.valrezo.iSyncr.BaseFragmentActivity act, android.support.v4.app.DialogFragment f)
    {
        this.activity = act;
        this.fragment = f;
    }

    public void run()
    {
        // An IllegalStateException, which the fragment manager raises after the activity has saved
        // its state, is caught and ignored, so the dialog is just not shown.
        try
        {
            if (!activity.isFinishing())
            {
                android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null)
                {
                    ft.remove(prev);
                }
                // Adding the transaction to the back stack lets the back key undo it, restoring
                // any removed dialog.
                ft.addToBackStack(null);
                fragment.show(ft, "dialog");
            }
        }
        catch (IllegalStateException ise)
        {
        }

    }
}
