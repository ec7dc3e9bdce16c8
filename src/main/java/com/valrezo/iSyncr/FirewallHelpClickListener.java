/*
 * Click handler on the firewall message that opens a firewall help web page, choosing the Mac or
 * the Windows page from a boolean resource.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class FirewallHelpClickListener implements View.OnClickListener {
    final WiFiSyncFragment fragment;
    final Activity activity;

    FirewallHelpClickListener(WiFiSyncFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity != null && activity instanceof ActivityMain) {
            Intent intent;
            // The isMac resource value alone picks the page; when it is false the Windows page is
            // used.
            if (fragment.getResources().getBoolean(BoolIds.isMac)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sync-vendor.example/WiFi_iSyncr/iSyncr_WiFi_Firewall_Mac"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sync-vendor.example/WiFi_iSyncr/iSyncr_WiFi_Firewall_Windows"));
            }
            // The new-task flag lets the view intent start in a task of its own rather than in the
            // activity's current one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
