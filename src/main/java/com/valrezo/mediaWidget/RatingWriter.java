/*
 * Connection callback that maps its stored value through
 * RatingsHandlerRetrieverService.toLocalMode, for example 0 to 2, and passes the result to
 * setVolume on the com.player.service.ipc.CorePlayerServiceStub proxy, returning null.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.player.service.ipc.CorePlayerServiceStub;

class RatingWriter extends BoundServiceConnection {
    final RatingsHandlerRetrieverService  service4;
    final int            rating;

    RatingWriter(RatingsHandlerRetrieverService a, Context ctx, int mode) {
        super(ctx);
        service4 = a;
        rating = mode;
    }

    @Override
    public Object asProxy(IBinder obj) throws RemoteException {
        CorePlayerServiceStub.asInterface(obj)
                    .setVolume(RatingsHandlerRetrieverService.toLocalMode(rating));

        return null;
    }
}
