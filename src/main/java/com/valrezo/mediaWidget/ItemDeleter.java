/*
 * Connection callback that, once the player's service binds, wraps the binder as
 * RatingServiceLegacy and calls delete with the index given at construction. It always returns
 * null, so bindForResult gets nothing back, and a null proxy simply skips the call.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.legacy.player.RatingServiceLegacy;
import com.legacy.player.RatingServiceLegacyStub;

class ItemDeleter extends BoundServiceConnection {
    final RatingsHandlerRetrieverService service12;
    final int itemIndex;

    ItemDeleter(RatingsHandlerRetrieverService a, Context ctx, int index) {
        super(ctx);
        service12 = a;
        itemIndex = index;
    }

    @Override
    public Object asProxy(IBinder obj) throws RemoteException {
        RatingServiceLegacy service12 = RatingServiceLegacyStub
                .asInterface(obj);
        if (service12 != null)
        {
            service12.delete(itemIndex);
        }
        return null;
    }
}
