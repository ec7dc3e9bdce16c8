/*
 * Connection callback that wraps the bound binder as RatingService and passes the constructor's
 * index to setRatingCount, skipping the call when the proxy is null. It always returns null, so
 * RatingsHandlerRetrieverService.bindForResult reads no value from it.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.valrezo.remote.RatingService;
import com.valrezo.remote.RatingServiceStub;

class ItemRatingWriter extends BoundServiceConnection {
    final RatingsHandlerRetrieverService service10;
    final int itemIndex;

    ItemRatingWriter(RatingsHandlerRetrieverService a, Context ctx, int index) {
        super(ctx);
        service10 = a;
        itemIndex = index;
    }

    @Override
    public Object asProxy(IBinder obj) throws RemoteException {
        RatingService service10 = RatingServiceStub
                .asInterface(obj);
        if (service10 != null)
        {
            service10.setRatingCount(itemIndex);
        }
        return null;
    }
}
