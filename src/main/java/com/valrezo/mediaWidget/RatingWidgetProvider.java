/*
 * Widget provider base that turns rating, shuffle, repeat and retriever broadcasts into start
 * requests for RatingsHandlerRetrieverService in this package. Other actions get
 * AppWidgetProvider's normal handling.
 */
package com.valrezo.mediaWidget;

import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valrezo.iSyncr.StringIds;

abstract class RatingWidgetProvider extends AppWidgetProvider
{
	public void handleRatingAction(Context context, Intent intent)
	{
		// A null context or intent is ignored. An intent with no action throws on equals and the
		// catch swallows it, so nothing happens.
		if ((context == null) || (intent == null))
			return;
		
		try
		{
			String action = intent.getAction();
			// Star1 through Star5 map to rating values 1 to 5, each sent as a Set_Rating request.
			if (action.equals("com.valrezo.rating.Star1"))
			{
				sendRating(context, intent, 1L);
			}
			else if (action.equals("com.valrezo.rating.Star2"))
			{
				sendRating(context, intent, 2L);
			}
			else if (action.equals("com.valrezo.rating.Star3"))
			{
				sendRating(context, intent, 3L);
			}
			else if (action.equals("com.valrezo.rating.Star4"))
			{
				sendRating(context, intent, 4L);
			}
			else if (action.equals("com.valrezo.rating.Star5"))
			{
				sendRating(context, intent, 5L);
			}
			else if (action.equals("com.valrezo.rating.Toggle_Shuffle"))
			{
				// Shuffle, repeat and the retriever action are forwarded unchanged, with the same
				// action and all extras copied, addressed explicitly to the service.
				Intent localIntent = new Intent();
				ComponentName serviceName = new ComponentName(context.getPackageName(), "com.valrezo.mediaWidget.RatingsHandlerRetrieverService");
				localIntent.setComponent(serviceName);
				localIntent.setAction(intent.getAction());
				localIntent.putExtras(intent);
				context.startService(localIntent);
			}
			else if (action.equals("com.valrezo.rating.Toggle_Repeat"))
			{
				Intent localIntent = new Intent();
				ComponentName serviceName = new ComponentName(context.getPackageName(), "com.valrezo.mediaWidget.RatingsHandlerRetrieverService");
				localIntent.setComponent(serviceName);
				localIntent.setAction(intent.getAction());
				localIntent.putExtras(intent);
				context.startService(localIntent);
			}
			else if (action.equals(context.getString(StringIds.retrieverAction)))
			{
				Intent localIntent = new Intent();
				ComponentName serviceName = new ComponentName(context.getPackageName(), "com.valrezo.mediaWidget.RatingsHandlerRetrieverService");
				localIntent.setComponent(serviceName);
				localIntent.setAction(context.getString(StringIds.retrieverAction));
				localIntent.putExtras(intent);
				context.startService(localIntent);
			}
			else
			{
				// Only unmatched actions reach the superclass, so update and delete broadcasts
				// still arrive at the AppWidgetProvider callbacks.
				super.onReceive(context, intent);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Builds an explicit Set_Rating intent for the service that holds ratingValue plus every extra
	 * of localIntent; a null localIntent adds no extras.
	 */
	public static void sendRating(Context context, Intent localIntent, long ratingValue)
	{
		if (context != null)
		{
			if (localIntent == null)
			{
				localIntent = new Intent("com.valrezo.rating.Set_Rating");
			}
			
			Intent intentToSend = new Intent();
			ComponentName serviceName = new ComponentName(context.getPackageName(), "com.valrezo.mediaWidget.RatingsHandlerRetrieverService");
			intentToSend.putExtra("ratingValue", ratingValue);
			intentToSend.setComponent(serviceName);
			intentToSend.setAction("com.valrezo.rating.Set_Rating");
			
			// The extras are copied after ratingValue, so an incoming extra with the same key
			// replaces the computed rating.
			intentToSend.putExtras(localIntent);
			
			context.startService(intentToSend);
		}
	}
	
}
