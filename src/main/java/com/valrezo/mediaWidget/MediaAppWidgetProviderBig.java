/*
 * Widget provider that routes its work to RatingsHandlerRetrieverService with the extra
 * whichWidget set to 2. onUpdate starts that service by explicit component name. onReceive tags
 * the incoming intent and, only when this provider has at least one placed widget, adds
 * musiccounternumberkey 1 and passes it to the inherited handleRatingAction. Exceptions in both
 * paths are swallowed.
 */
package com.valrezo.mediaWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class MediaAppWidgetProviderBig extends RatingWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try
		{
			Intent aintent = new Intent();
			aintent.setComponent(new ComponentName(context.getPackageName(), "com.valrezo.mediaWidget.RatingsHandlerRetrieverService"));
			aintent.putExtra("whichWidget", 2);
			context.startService(aintent);
		}
		catch (Exception ignored)
		{
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			intent.putExtra("whichWidget", 2);
			ComponentName cn = new ComponentName(context.getPackageName(), "com.valrezo.mediaWidget.MediaAppWidgetProviderBig");
			// Looking up this provider's own ids means a broadcast is acted on only while a widget
			// of this class exists; an empty array skips it.
			int[] awi = AppWidgetManager.getInstance(context).getAppWidgetIds(cn);
			if (awi.length > 0)
			{
				intent.putExtra("musiccounternumberkey", 1);
				handleRatingAction(context, intent);
			}
		}
		catch (Exception e)
		{
            // should never happen
		}
	}
}
