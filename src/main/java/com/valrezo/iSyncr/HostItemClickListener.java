/*
 * Tap handler for the host list that connects to the host at the tapped position of the shared
 * hostList. The null placeholder row makes connectToHost ask for a name, and positions outside the
 * list are ignored.
 */
package com.valrezo.iSyncr;

import android.view.View;
import android.widget.AdapterView;

import com.valrezo.iSyncr.WiFi.HostInfo;

class HostItemClickListener implements AdapterView.OnItemClickListener {
    final WiFiSyncFragment fragment;

    HostItemClickListener(WiFiSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (position >= 0 && position < WiFiSyncFragment.hostList.size()) {
            fragment.connectToHost((HostInfo) WiFiSyncFragment.hostList.get(position));
        }
    }
}
