/*
 * Reads one integer from a core player service over a binder: queryInt asks the proxy for its
 * sample rate and passes that value through RatingsHandlerRetrieverService.toRemoteMode before
 * returning it.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.player.service.ipc.CorePlayerServiceStub;

class BinderRatingRetriever extends ProxyIntConnection
{
	BinderRatingRetriever(RatingsHandlerRetrieverService service, Context ctx)
	{
		super(ctx);
		this.service = service;
	}

	@Override
	public int queryInt(IBinder iBinder) throws RemoteException
	{
		return RatingsHandlerRetrieverService.toRemoteMode(CorePlayerServiceStub.asInterface(iBinder).getSampleRate());
	}
	
	final RatingsHandlerRetrieverService service;

}
