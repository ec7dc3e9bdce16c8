/*
 * Int query over a bound player service: it wraps the binder with
 * com.android.music.player.service.CorePlayerServiceStub and reports isShuffle as 1 for true and 0
 * for false.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.music.player.service.CorePlayerServiceStub;

class LegacySupportChecker extends ProxyIntBinderConnection {
    final RatingsHandlerRetrieverService service9;
        
    LegacySupportChecker(RatingsHandlerRetrieverService a, Context ctx) {
        super(ctx);
        service9 = a;
    }

    @Override
    public int queryInt(IBinder obj) throws RemoteException {
        return CorePlayerServiceStub.asInterface(obj).isShuffle() ? 1 : 0;
    }

}
