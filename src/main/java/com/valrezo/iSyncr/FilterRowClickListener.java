/*
 * Click handler that hides the soft keyboard, then adds a blank filter rule to the live playlist
 * being built and shows the rule's row.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FilterRowClickListener implements View.OnClickListener
{
    final ActivityBuildLiveList activity;
    FilterRowClickListener(ActivityBuildLiveList activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // New rules default to artist contains an empty string. The rule joins the playlist before
        // its view is built from that playlist, and the sync button is refreshed last.
        FilterRule rule = new FilterRule(false, "artist", "contains", "");
        activity.myPlaylist.addRule(rule);
        activity.rulesLayout.addView(rule.createView(activity, activity.myPlaylist));
        activity.updateSyncButton();
    }
}
