/*
 * Reads one integer rating over a binder connection: queryInt wraps the binder it is given in the
 * legacy rating stub's proxy and returns that service's getRating result.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.player.service.RatingServiceLegacy;
import com.player.service.RatingServiceLegacyStub;

class AltRatingRetriever extends ProxyIntConnection
{
	AltRatingRetriever(RatingsHandlerRetrieverService service, Context ctx)
	{
		super(ctx);
		this.service = service;
	}

	@Override
	public int queryInt(IBinder iBinder) throws RemoteException
	{
		RatingServiceLegacy ratingService = RatingServiceLegacyStub.asInterface(iBinder);
		// If the stub yields no proxy, the method returns 0 and makes no remote call.
		if (ratingService == null)
			return 0;
		else
			return ratingService.getRating();
	}

	final RatingsHandlerRetrieverService service;

}
