/*
 * Shows the USB sync screen. The sync button and its text are shown and styled only on devices
 * with SD card restrictions, and hidden on others. Each resume records a USBSync screen view, plus
 * a 1USBSync view when shouldShowSfsc holds.
 */
package com.valrezo.iSyncr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valrezo.tools.DeviceCapabilities;

public class UsbSyncFragment extends SherlockFragment {
    TextView statusView = null;
    TextView infoView = null;
    ScrollView scrollView = null;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Any exception while inflating or wiring the views returns null, leaving the fragment without
     * a view.
     */
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        try {
            View view = layoutinflater.inflate(LayoutIds.usb_sync, null);
            View view1 = view.findViewById(ViewIds.sync_button);

            // The listener is attached only where the button stays visible.
            if (DeviceCapabilities.hasSdCardRestrictions())
                view1.setOnClickListener(new UsbSyncClickListener(this));
            else
                view1.setVisibility(View.GONE);

            TextView textview = (TextView)view.findViewById(ViewIds.text);
            if (textview != null)
                if (DeviceCapabilities.hasSdCardRestrictions())
                    ISyncrApp.applyItalicFont(getActivity(), textview);
                else
                    textview.setVisibility(View.GONE);

            if (DeviceCapabilities.hasSdCardRestrictions()) {
                TextView textview1 = (TextView)view.findViewById(ViewIds.text);
                if (textview1 != null)
                    ISyncrApp.applyFont(getActivity(), textview1);
            }

            return view;
        } catch (Exception e) {
            return null;
        }
    }

    public void onResume() {
        super.onResume();
        ISyncrApp.trackScreen("USBSync");

        // clearSfsc runs right after the extra view is recorded, so the extra record depends on
        // what that call changes for later resumes.
        if (AppUtils.shouldShowSfsc(getActivity())) {
            ISyncrApp.trackScreen("1USBSync");
            AppUtils.clearSfsc(getActivity());
        }
    }
}
