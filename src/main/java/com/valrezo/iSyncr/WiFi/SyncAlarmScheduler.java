/*
 * Replaces the repeating alarm that starts ISyncrWiFiService with the startSync action, using the
 * interval from AppUtils. The previous alarm is always cancelled first, and an interval of -1
 * leaves no alarm set.
 */
package com.valrezo.iSyncr.WiFi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.valrezo.iSyncr.AppUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SyncAlarmScheduler
{
	public static void scheduleSync(Context context)
	{
		// Find PendingIntent
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pi = createSyncIntent(context);
		am.cancel(pi);

		long syncInterval = AppUtils.getSyncIntervalMillis(context);

		// Reschedule
		if (syncInterval != -1)
		{
			// A daily interval is pinned to a wall-clock time from AppUtils.getSyncTime and uses
			// RTC_WAKEUP. Any other interval repeats on elapsed time, with the first alarm one
			// interval from now.
			if (syncInterval == AlarmManager.INTERVAL_DAY)
			{
				String timeOfDay = AppUtils.getSyncTime(context);
				// 24 hours
				Calendar tod = new GregorianCalendar();
				tod.setTimeInMillis(System.currentTimeMillis());
				Calendar schedule = (Calendar)tod.clone();
				schedule.set(Calendar.HOUR_OF_DAY, SyncFileUtils.parseMinutes(timeOfDay));
				schedule.set(Calendar.MINUTE, SyncFileUtils.parseSeconds(timeOfDay));
				// For example, if it is now 18:00 and the slot resolves to 07:00 today, that time
				// has passed, so the first alarm moves to 07:00 tomorrow; seconds and milliseconds
				// are kept from the current time.
				if (schedule.getTimeInMillis() < tod.getTimeInMillis())
				{
					// Choose tomorrow if alarm time is before current time
					schedule.add(Calendar.DAY_OF_YEAR, 1);
				}
				am.setRepeating(AlarmManager.RTC_WAKEUP, schedule.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
			}
			else
			{
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + syncInterval, syncInterval, pi);
			}
		}
	}

	private static PendingIntent createSyncIntent(Context context)
	{
		Intent i = new Intent();
		ComponentName cn = new ComponentName(context, ISyncrWiFiService.class);
		i.setAction("startSync");
		i.setComponent(cn);
		// An identical intent with request code 0 yields the same PendingIntent each time, which
		// is what lets cancel in scheduleSync remove the previous alarm.
		return PendingIntent.getService(context, 0, i, 0);
	}
}
