/*
 * Removes a rating through the media playback service: once asProxy receives the binder, it sends
 * the value fixed at construction to removeRating and then returns null.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackStub;

class RatingRemover extends BoundServiceConnection
{
	RatingRemover(RatingsHandlerRetrieverService service, Context ctx, int i)
	{
		super(ctx);
		this.service = service;
		ratingValue = i;
	}
	
	@Override
	public Object asProxy(IBinder iBinder) throws RemoteException
	{
		IMediaPlaybackService ratingService = MediaPlaybackStub.asInterface(iBinder);
		ratingService.removeRating(ratingValue);
		return null;
	}
	/**
	 * This value is final, so every call of asProxy on one instance sends the same value.
	 */
	final int ratingValue;
	final RatingsHandlerRetrieverService service;

}
