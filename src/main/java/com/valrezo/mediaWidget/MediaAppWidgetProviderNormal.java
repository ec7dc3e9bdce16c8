/*
 * Widget provider that routes its work to RatingsHandlerRetrieverService with the extra
 * whichWidget set to 1. onUpdate starts that service by explicit component name. onReceive tags
 * the incoming intent and, when this provider has at least one placed widget, adds
 * musiccounternumberkey 5 before calling the inherited handleRatingAction. Exceptions in both
 * paths are swallowed.
 */
package com.valrezo.mediaWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class MediaAppWidgetProviderNormal extends RatingWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try {
			Intent aintent = new Intent();
			aintent.setComponent(new ComponentName(context.getPackageName(), "com.valrezo.mediaWidget.RatingsHandlerRetrieverService"));
			aintent.putExtra("whichWidget", 1);
			context.startService(aintent);

		} catch (Exception ignored) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			intent.putExtra("whichWidget", 1);
			ComponentName cn = new ComponentName(context.getPackageName(), "com.valrezo.mediaWidget.MediaAppWidgetProviderNormal");
			// The ids are looked up by this class's own component, so widgets of the other
			// provider classes do not count.
			int[] awi = AppWidgetManager.getInstance(context).getAppWidgetIds(cn);
			if (awi.length > 0) {
				// process rating for this widget only
				intent.putExtra("musiccounternumberkey", 5);
				handleRatingAction(context, intent);
			}
		} catch (Exception e) {
            // should never happen
		}
	}
}
