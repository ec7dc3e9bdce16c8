/*
 * Click handler on the firewall message that advances the panel to the network settings advice of
 * showProgressState.
 */
package com.valrezo.iSyncr;

import android.view.View;

class SetupHelpClickListener implements View.OnClickListener {
    final WiFiSyncFragment fragment;

    SetupHelpClickListener(WiFiSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showProgressState();
    }
}
