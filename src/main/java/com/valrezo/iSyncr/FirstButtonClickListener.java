/*
 * Moves the splash screen on to ActivityMain's second page when the first button is tapped.
 */
package com.valrezo.iSyncr;

import android.support.v4.app.FragmentActivity;
import android.view.View;

class FirstButtonClickListener implements View.OnClickListener {
    final SplashFragment fragment;


    FirstButtonClickListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
            FragmentActivity fa = fragment.getActivity();
            if (fa != null) {
                // A missing activity, or a host activity that isn't an ActivityMain, turns the
                // click into a no-op.
                if (fa instanceof ActivityMain) {
                    ActivityMain am = (ActivityMain) fa;
                    am.showSecondPage();
                }
            }
    }
}
