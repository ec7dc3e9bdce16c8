package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.valrezo.remote.RatingService;
import com.valrezo.remote.RatingServiceStub;

class SecondaryRatingRetriever extends ProxyIntConnection
{
	SecondaryRatingRetriever(RatingsHandlerRetrieverService service, Context ctx)
	{
		super(ctx);
		this.service = service;
	}

	/**
	 * Reads the current rating from a RatingService binder. A binder that yields no interface
	 * gives 0 instead of throwing.
	 */
	@Override
	public int queryInt(IBinder iBinder) throws RemoteException
	{
		RatingService ratingService = RatingServiceStub.asInterface(iBinder);
		if (ratingService == null)
			return 0;
		else
			return ratingService.getRating();
	}

	final RatingsHandlerRetrieverService service;

}
