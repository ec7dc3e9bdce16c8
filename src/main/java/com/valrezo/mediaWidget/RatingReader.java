/*
 * Int query that wraps the bound binder as IMediaPlaybackService and returns its getRating, or 0
 * when the proxy is null; RatingsHandlerRetrieverService.getRemoteRating uses it for two of its
 * player types.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackStub;

class RatingReader extends ProxyIntBinderConnection {
    final RatingsHandlerRetrieverService service5;
        
    RatingReader(RatingsHandlerRetrieverService a, Context ctx) {
        super(ctx);
        service5 = a;
    }

    @Override
    public int queryInt(IBinder obj) throws RemoteException {
        IMediaPlaybackService service5 = MediaPlaybackStub
                .asInterface(obj);
        return (service5 == null) ? 0 : service5.getRating();
    }

}
