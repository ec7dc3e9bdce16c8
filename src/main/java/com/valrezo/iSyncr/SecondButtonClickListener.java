/*
 * Sends ActivityMain to its sync page when the splash screen's second button is tapped.
 */
package com.valrezo.iSyncr;

import android.support.v4.app.FragmentActivity;
import android.view.View;

class SecondButtonClickListener implements View.OnClickListener {
    final SplashFragment fragment;


    SecondButtonClickListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
            FragmentActivity fa = fragment.getActivity();
            if (fa != null) {
                // A missing activity, or a host activity that isn't an ActivityMain, makes the tap
                // do nothing.
                if (fa instanceof ActivityMain) {
                    ActivityMain am = (ActivityMain) fa;
                    am.showSyncPage();
                }
            }
    }
}
