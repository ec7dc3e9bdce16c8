/*
 * Clears the live-list rule editor. It hides the soft keyboard, empties the rule views and the
 * playlist's rule list, then refreshes the sync button so it matches the empty rule set.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearSearchClickListener implements View.OnClickListener {
final ActivityBuildLiveList activity;

    ClearSearchClickListener(ActivityBuildLiveList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the tapped view.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // The views and the rule data are cleared together, so the screen never shows rules the
        // playlist no longer holds.
        activity.rulesLayout.removeAllViews();
        activity.myPlaylist.rules.clear();
        activity.updateSyncButton();
    }
}
