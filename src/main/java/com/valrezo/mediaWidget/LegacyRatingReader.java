/*
 * Int query over a bound player service: the binder is wrapped as RatingServiceLegacy and its
 * getRating is returned, or 0 when the proxy is null. ProxyIntBinderConnection carries the
 * connection handling around this method.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.legacy.player.RatingServiceLegacy;
import com.legacy.player.RatingServiceLegacyStub;

class LegacyRatingReader extends ProxyIntBinderConnection {
    final RatingsHandlerRetrieverService service7;
        
    LegacyRatingReader(RatingsHandlerRetrieverService a, Context ctx) {
        super(ctx);
        service7 = a;
    }

    @Override
    public int queryInt(IBinder obj) throws RemoteException {
        RatingServiceLegacy service7 = RatingServiceLegacyStub
                .asInterface(obj);
        return (service7 == null) ? 0 : service7.getRating();
    }
}
