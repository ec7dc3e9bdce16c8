/*
 * Describes one media player for the widget with a fixed package and playback service, reports
 * media-button support, and sends transport commands to that service as intents. The label, main
 * activity and icon come from the inherited load methods on first request and are then kept in
 * static fields, so every instance shares one cache for the life of the process. Commands go
 * straight to the playback service component, with the action picked by key code, rather than out
 * as a broadcast.
 */
package com.valrezo.mediaWidget.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public class HtcMusicPlayerInfo extends PlayerInfo
{
    /**
     * These caches are static, so a value loaded with one Context is returned for later calls made
     * with any other Context.
     */
    public static String cachedLabel = null;
    public static String cachedDescription = null;
    public static String cachedTitle = null;
    public static ComponentName serviceComponent = null;
    public static Drawable cachedIcon = null;

    @Override
    public String getPackageName()
    {
        return "com.htc.music";
    }

    @Override
    public String getServicePackage()
    {
        return "com.htc.music";
    }

    @Override
    public boolean supportsMediaButtons()
    {
        return true;
    }

    @Override
    public Intent getServiceIntent()
    {
        // Names the same service class that sendCommand targets, so this intent and the commands
        // reach one component.
        return new Intent().setClassName("com.htc.music", "com.htc.music.MediaPlaybackService");
    }

    @Override
    public String getLabel(Context context)
    {
        // Null or empty means not loaded yet. If loadLabel returns null or empty, the load is
        // retried on the next call.
        if (cachedLabel == null || cachedLabel.length() == 0)
        {
            cachedLabel = loadLabel(context);
        }
        return cachedLabel;
    }

    @Override
    public String getMainActivity(Context context)
    {
        // Same lazy pattern as getLabel: a null or empty result leaves the cache unset, so the
        // load runs again on the next call.
        if (cachedTitle == null || cachedTitle.length() == 0)
        {
            cachedTitle = loadMainActivity(context);
        }
        return cachedTitle;
    }

    @Override
    public Drawable getIcon(Context context)
    {
        // Only null counts as not loaded here, since a Drawable has no empty form.
        if (cachedIcon == null)
        {
            cachedIcon = loadIcon(context);
        }
        return cachedIcon;
    }

    @Override
    public void sendCommand(Context context, int msgNumber)
    {
        // Any failure while building or starting the intent is swallowed, so the call never throws
        // to the caller.
        try
        {

            ComponentName packageName = new ComponentName("com.htc.music", "com.htc.music.MediaPlaybackService");
            Intent msg = null;
            // Media key codes: play/pause, next, previous
            switch (msgNumber)
            {
                case 85:
                    msg = new Intent("com.htc.music.musicservicecommand.togglepause");
                    break;
                case 87:
                    msg = new Intent("com.htc.music.musicservicecommand.next");
                    break;
                case 88:
                    msg = new Intent("com.htc.music.musicservicecommand.previous");
                    break;
            }
            // The explicit component sends the action to the playback service itself, and
            // startService starts that service if it is not already running.
            msg.setComponent(packageName);
            context.startService(msg);
        }
        catch (Exception ex)
        {

        }
    }
}
