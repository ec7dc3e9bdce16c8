/*
 * Reads a rating count over a binder connection: queryInt wraps the binder it is given in the
 * remote rating stub's proxy and returns that service's getRatingCount result.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.valrezo.remote.RatingService;
import com.valrezo.remote.RatingServiceStub;

class RatingCountRetriever extends ProxyIntBinderConnection
{
	RatingCountRetriever(RatingsHandlerRetrieverService service, Context ctx)
	{
		super(ctx);
		this.service = service;
	}

	@Override
	public int queryInt(IBinder iBinder) throws RemoteException
	{
		RatingService ratingService = RatingServiceStub.asInterface(iBinder);
		// If the stub yields no proxy, the count is reported as 0 and no remote call is made.
		if (ratingService == null)
			return 0;
		else
			return ratingService.getRatingCount();
	}

	final RatingsHandlerRetrieverService service;

}
