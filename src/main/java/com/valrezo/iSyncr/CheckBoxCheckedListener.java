/*
 * Stores the splash check box's state through AppUtils.setUsp for the hosting activity, inverted,
 * so ticking the box saves false and unticking it saves true.
 */
package com.valrezo.iSyncr;

import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;

class CheckBoxCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SplashFragment fragment;


    CheckBoxCheckedListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A fragment with no activity is detached, so the change is dropped rather than stored.
        FragmentActivity fa = fragment.getActivity();
        if (fa != null) {
            AppUtils.setUsp(fa, !isChecked);
        }
    }
}
