/*
 * Posts and removes a single sync notification, with the notification title as both the ticker and
 * content title, and a pending intent that wraps an empty Intent. Both methods use the
 * sync_notification resource id, so showing it again replaces the earlier one, and cancelling
 * removes whichever was last shown.
 */
package com.valrezo.iSyncr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class SyncNotifier {
	public static void showNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = DrawableIds.notification_icon;
		CharSequence tickerText = context.getString(StringIds.notification_title);
		// Timestamp shown on the notification, taken when it is built.
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		Context c = context;
		CharSequence contentTitle = tickerText;
		CharSequence contentText = context.getString(StringIds.notification_text);
		Intent i = new Intent();
		// Request code 0 and flags 0; the intent carries no component or action.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);

		notification.setLatestEventInfo(c, contentTitle, contentText, contentIntent);

		int HELLO_ID = IdRes.sync_notification;

		mNotificationManager.notify(HELLO_ID, notification);
	}

	public static void cancelNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		// Must equal the id used in showNotification, or the posted notification would stay.
		int HELLO_ID = IdRes.sync_notification;
		mNotificationManager.cancel(HELLO_ID);
	}
}
