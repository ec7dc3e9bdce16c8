/*
 * Reads one integer rating over a binder connection: queryInt wraps the binder it is given in the
 * media playback stub's proxy and returns that service's getRating result.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackStub;

class AndroidRatingRetriever extends ProxyIntConnection
{
	AndroidRatingRetriever(RatingsHandlerRetrieverService service, Context ctx)
	{
		super(ctx);
		this.service = service;
	}

	@Override
	public int queryInt(IBinder iBinder) throws RemoteException
	{
		IMediaPlaybackService ratingService = MediaPlaybackStub.asInterface(iBinder);
		// If the stub yields no proxy, the method returns 0 and makes no remote call.
		if (ratingService == null)
			return 0;
		else
			return ratingService.getRating();
	}

	final RatingsHandlerRetrieverService service;

}
