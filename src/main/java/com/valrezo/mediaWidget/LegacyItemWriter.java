/*
 * Connection callback that wraps the bound binder as IMediaPlaybackService and sends the
 * constructor's value to setRating. A null proxy skips the call, and the method always returns
 * null, so the caller only waits for the write to happen and reads nothing back.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackStub;

class LegacyItemWriter extends BoundServiceConnection {
    final RatingsHandlerRetrieverService service11;
    final int itemIndex;

    LegacyItemWriter(RatingsHandlerRetrieverService a, Context ctx, int index) {
        super(ctx);
        service11 = a;
        itemIndex = index;
    }

    @Override
    public Object asProxy(IBinder obj) throws RemoteException {
        IMediaPlaybackService service11 = MediaPlaybackStub
                .asInterface(obj);
        if (service11 != null)
        {
            service11.setRating(itemIndex);
        }
        return null;
    }
}
