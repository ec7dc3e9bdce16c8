/*
 * Int query that wraps the bound binder with com.player.service.ipc.CorePlayerServiceStub and maps
 * isSeekable to 1 for true and 0 for false.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.player.service.ipc.CorePlayerServiceStub;

class RatingSupportChecker extends ProxyIntBinderConnection {
    final RatingsHandlerRetrieverService service8;
        
    RatingSupportChecker(RatingsHandlerRetrieverService a, Context ctx) {
        super(ctx);
        service8 = a;
    }

    @Override
    public int queryInt(IBinder obj) throws RemoteException {
        return CorePlayerServiceStub.asInterface(obj).isSeekable() ? 1 : 0;
    }
}
