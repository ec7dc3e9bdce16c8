/*
 * Sets a rating through the remote rating service: once asProxy receives the binder, it passes the
 * value fixed at construction to setRating and then returns null.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.valrezo.remote.RatingService;
import com.valrezo.remote.RatingServiceStub;

class RatingSetter extends BoundServiceConnection
{
	RatingSetter(RatingsHandlerRetrieverService service, Context ctx, int i)
	{
		super(ctx);
		this.service = service;
		ratingValue = i;
	}
	
	@Override
	public Object asProxy(IBinder iBinder) throws RemoteException
	{
		RatingService ratingService = RatingServiceStub.asInterface(iBinder);
		ratingService.setRating(ratingValue);
		return null;
	}
	/**
	 * This value is final, so each call of asProxy on one instance sends the same rating.
	 */
	final int ratingValue;
	final RatingsHandlerRetrieverService service;
	
}
