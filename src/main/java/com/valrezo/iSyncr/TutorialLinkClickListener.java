/*
 * Opens a tutorial web page in a browser when the tutorial link is tapped. The page is chosen by
 * whether DeviceCapabilities.hasDesktopApp reports the desktop app: if it does, the desktop-app
 * tutorial opens, otherwise the PC tutorial.
 */
package com.valrezo.iSyncr;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valrezo.tools.DeviceCapabilities;

class TutorialLinkClickListener implements View.OnClickListener {
    final ActivityMain activity;

    TutorialLinkClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean useDesktopTutorial = false;

        // The check runs at click time, so its result can change between taps.
        if (DeviceCapabilities.hasDesktopApp())
            useDesktopTutorial = true;

        String urlString;
        if (useDesktopTutorial) {
            urlString = "http://www.vendor.example/iSyncr/Tutorials/USB/iSyncrDesktop";
        } else {
            urlString = "http://www.vendor.example/iSyncr/Tutorials/USB/PC";
        }
        Intent browseIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(urlString));
        // FLAG_ACTIVITY_NEW_TASK opens the browser in its own task, apart from this app's back
        // stack.
        browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(browseIntent);
    }

}
