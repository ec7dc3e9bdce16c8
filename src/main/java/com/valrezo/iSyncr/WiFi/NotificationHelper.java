/*
 * Builds and posts the foreground notification for Wi-Fi syncing, as either a progress bar view or
 * a plain text view. Every public show method first checks AppUtils.isWifiNotifications and does
 * nothing when it is off. Each notification is filled the same way by fillNotification, with an
 * ongoing flag, the app icon and an intent that opens the app on its Wi-Fi tab. Each is then
 * posted through the service's notifyForeground under one fixed id, and cancelNotification removes
 * the notification with that same id.
 */
package com.valrezo.iSyncr.WiFi;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.valrezo.iSyncr.DrawableIds;
import com.valrezo.iSyncr.IdRes;
import com.valrezo.iSyncr.LayoutIds2;
import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.AppUtils;
import com.valrezo.tools.AppLauncher;

public class NotificationHelper {
    /**
     * One id for every post, so cancelNotification removes whichever notification was posted last.
     */
    private static final int NOTIFICATION_FOREGROUND = 54323;
    /**
     * Parsed from the SDK string when the class loads, so "8" gives 8.0.
     */
    public static final Float sdkVersion = Float.valueOf(Build.VERSION.SDK);

    /**
     * The title shows the item count, so a title of "Music" with current 3 and total 12 reads
     * "Music - 3 / 12", while the bar tracks bytes rather than items.
     */
    public static void showProgress(ISyncrWiFiService iSyncrWiFiService, HostInfo hostInfo, String title, String subtitle, long bytesDone, long bytesTotal, int current, int total) {
        if (AppUtils.isWifiNotifications(iSyncrWiFiService)) {
            Notification notification = new Notification();
            RemoteViews remoteViews = new RemoteViews(iSyncrWiFiService.getPackageName(), LayoutIds2.notificationProgress);
            remoteViews.setTextViewText(IdRes.notificationTitle, title + " - " + current + " / " + total);
            remoteViews.setTextViewText(IdRes.notificationText, subtitle);
            // Progress is shown in 10 KB units so the values fit into an int.
            remoteViews.setProgressBar(IdRes.notificationProgress, (int) (bytesTotal / 10240), (int) (bytesDone / 10240), false);
            // The ticker is the fixed syncing string, unlike the count and playlist variants,
            // which pass the title as the ticker.
            fillNotification(iSyncrWiFiService, hostInfo, notification, remoteViews, iSyncrWiFiService.getString(StringIds.syncing));
            postNotification(iSyncrWiFiService, notification);
        }
    }

    /**
     * The bar here counts items directly, so the item count in the title and the bar position stay
     * the same.
     */
    public static void showCountProgress(ISyncrWiFiService iSyncrWiFiService, HostInfo hostInfo, String title, String subtitle, int current, int total) {
        if (AppUtils.isWifiNotifications(iSyncrWiFiService)) {
            Notification notification = new Notification();
            RemoteViews remoteViews = new RemoteViews(iSyncrWiFiService.getPackageName(), LayoutIds2.notificationProgress);
            remoteViews.setTextViewText(IdRes.notificationTitle, title + " - " + current + " / " + total);
            remoteViews.setTextViewText(IdRes.notificationText, subtitle);
            remoteViews.setProgressBar(IdRes.notificationProgress, total, current, false);
            fillNotification(iSyncrWiFiService, hostInfo, notification, remoteViews, title);
            postNotification(iSyncrWiFiService, notification);
        }
    }

    public static void showCountProgressAlt(ISyncrWiFiService iSyncrWiFiService, HostInfo hostInfo, String title, String subtitle, int current, int total) {
        if (AppUtils.isWifiNotifications(iSyncrWiFiService)) {
            Notification notification = new Notification();
            RemoteViews remoteViews = new RemoteViews(iSyncrWiFiService.getPackageName(), LayoutIds2.notificationProgress);
            remoteViews.setTextViewText(IdRes.notificationTitle, title + " - " + current + " / " + total);
            remoteViews.setTextViewText(IdRes.notificationText, subtitle);
            remoteViews.setProgressBar(IdRes.notificationProgress, total, current, false);
            fillNotification(iSyncrWiFiService, hostInfo, notification, remoteViews, title);
            postNotification(iSyncrWiFiService, notification);
        }
    }

    /**
     * Shows the playlist name as the second line, while the bar uses progress and max, which are
     * separate from the current and total shown in the title.
     */
    public static void showPlaylistProgress(ISyncrWiFiService iSyncrWiFiService, HostInfo hostInfo, String title, Playlist playlist, int progress, int max, int current, int total) {
        if (AppUtils.isWifiNotifications(iSyncrWiFiService)) {
            Notification notification = new Notification();
            RemoteViews remoteViews = new RemoteViews(iSyncrWiFiService.getPackageName(), LayoutIds2.notificationProgress);
            remoteViews.setTextViewText(IdRes.notificationTitle, title + " - " + current + " / " + total);
            remoteViews.setTextViewText(IdRes.notificationText, playlist.name);
            remoteViews.setProgressBar(IdRes.notificationProgress, max, progress, false);
            fillNotification(iSyncrWiFiService, hostInfo, notification, remoteViews, title);
            postNotification(iSyncrWiFiService, notification);
        }
    }

    public static void showMessage(ISyncrWiFiService iSyncrWiFiService, String message, HostInfo hostInfo) {
        if (AppUtils.isWifiNotifications(iSyncrWiFiService)) {
            showText(iSyncrWiFiService, hostInfo, message);
        }
    }

    /**
     * Posts the stop message first and then removes the foreground notification, all while the
     * setting is on.
     */
    public static void showFinished(ISyncrWiFiService iSyncrWiFiService) {
        if (AppUtils.isWifiNotifications(iSyncrWiFiService)) {
            showText(iSyncrWiFiService, null, iSyncrWiFiService.getString(StringIds.syncStopped));
            cancelNotification(iSyncrWiFiService);
        }
    }

    /**
     * Performs no setting check, so it removes the notification even when Wi-Fi notifications are
     * turned off.
     */
    static void cancelNotification(ISyncrWiFiService iSyncrWiFiService) {
        iSyncrWiFiService.removeForegroundNotification(NOTIFICATION_FOREGROUND);
    }

    /**
     * Uses the text-only layout and fills only its title view, and the same message also serves as
     * the ticker.
     */
    private static void showText(ISyncrWiFiService iSyncrWiFiService, HostInfo hostInfo, String message) {
        Notification notification = new Notification();
        RemoteViews remoteViews = new RemoteViews(iSyncrWiFiService.getPackageName(), LayoutIds2.notificationText);
        remoteViews.setTextViewText(IdRes.notificationTitle, message);
        fillNotification(iSyncrWiFiService, hostInfo, notification, remoteViews, message);
        postNotification(iSyncrWiFiService, notification);
    }

    /**
     * The hostInfo argument is not read, so every notification opens the same launch intent.
     */
    private static PendingIntent buildContentIntent(Context context, HostInfo hostInfo) {
        Intent intent = AppLauncher.getLaunchIntent(context, context.getPackageName());
        // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from a
        // service context.
        intent.setFlags(0x10000000);
        intent.putExtra("forceWiFiTab", true);
        // Request code 0 and flags 0 are passed for every call.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private static void fillNotification(Context context, HostInfo hostInfo, Notification notification, RemoteViews remoteViews, String tickerText) {
        // 2 is Notification.FLAG_ONGOING_EVENT, so the notification cannot be swiped away while a
        // sync runs.
        notification.flags = 2;
        notification.contentView = remoteViews;
        notification.tickerText = tickerText;
        notification.icon = DrawableIds.appIcon;
        notification.contentIntent = buildContentIntent(context, hostInfo);
    }

    private static void postNotification(ISyncrWiFiService iSyncrWiFiService, Notification notification) {
        iSyncrWiFiService.notifyForeground(NOTIFICATION_FOREGROUND, notification);
    }
}
