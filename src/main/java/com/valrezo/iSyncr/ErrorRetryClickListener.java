/*
 * Click handler that moves the fragment's message panel on to the firewall advice shown by
 * showBrowseState.
 */
package com.valrezo.iSyncr;

import android.view.View;

class ErrorRetryClickListener implements View.OnClickListener {
    final WiFiSyncFragment fragment;

    ErrorRetryClickListener(WiFiSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showBrowseState();
    }
}
