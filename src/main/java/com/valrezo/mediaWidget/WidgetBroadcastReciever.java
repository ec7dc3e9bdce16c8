/*
 * Broadcast receiver that turns four custom action strings into player commands through PlayerInfo
 * static helpers: toggle pause, next, previous and launching the player app. A null context or
 * intent is ignored and an unmatched action does nothing. Any exception, including the one a null
 * action raises at equals, is passed to Crashlytics.logException instead of escaping the receiver.
 */
package com.valrezo.mediaWidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.valrezo.mediaWidget.model.PlayerInfo;

public class WidgetBroadcastReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            if (context != null && intent != null)
            {
                String action = intent.getAction();
                // Actions are compared in order against fixed strings; the first match runs and
                // the rest are skipped.
                if (action.equals("com.valrezo.action.PAUSE_PLAY_PLEASE"))
                {
                    PlayerInfo.togglePause(context);
                }
                else if (action.equals("com.valrezo.action.NEXT_PLEASE"))
                {
                    PlayerInfo.playNext(context);
                }
                else if (action.equals("com.valrezo.action.PREVIOUS_PLEASE"))
                {
                    PlayerInfo.playPrevious(context);
                }
                else if (action.equals("com.valrezo.action.LAUNCH_MUSIC_APP"))
                {
                    // The launch intent is built by PlayerInfo.launchPlayer and started from the
                    // receiver's context; a failure there is logged like the other actions.
                    Intent dIntent = PlayerInfo.launchPlayer(context);
                    context.startActivity(dIntent);
                }
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }
}
