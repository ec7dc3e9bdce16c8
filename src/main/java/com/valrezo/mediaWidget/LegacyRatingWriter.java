/*
 * Connection callback that converts its stored value with
 * RatingsHandlerRetrieverService.toLocalMode and passes the result to setVolume on the
 * com.android.music.player.service proxy, returning null. For example 0 becomes 2, 1 stays 1 and
 * any other value becomes 0.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.music.player.service.CorePlayerServiceStub;

class LegacyRatingWriter extends BoundServiceConnection {
    final RatingsHandlerRetrieverService  service6;
    final int            rating;

    LegacyRatingWriter(RatingsHandlerRetrieverService a, Context ctx, int mode) {
        super(ctx);
        service6 = a;
        rating = mode;
    }

    @Override
    public Object asProxy(IBinder obj) throws RemoteException {
        CorePlayerServiceStub.asInterface(obj)
                    .setVolume(RatingsHandlerRetrieverService.toLocalMode(rating));

        return null;
    }
}
