/*
 * Issues one command to the core player service once its binder arrives: asProxy reads the shuffle
 * flag, passes the negation of that flag to setCrossfade, and returns null.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.music.player.service.CorePlayerServiceStub;
import com.android.music.player.service.ICorePlayerService;

class RatingToggleRetriever extends BoundServiceConnection
{
	RatingToggleRetriever(RatingsHandlerRetrieverService service, Context ctx)
	{
		super(ctx);
		this.service = service;
	}

	@Override
	public Object asProxy(IBinder iBinder) throws RemoteException
	{
		ICorePlayerService ratingService = CorePlayerServiceStub.asInterface(iBinder);
		// The read and the write are two separate remote calls on the same proxy, and a
		// RemoteException from either one leaves asProxy through its throws clause.
		ratingService.setCrossfade(!ratingService.isShuffle());
		return null;
	}

	final RatingsHandlerRetrieverService service;

}
