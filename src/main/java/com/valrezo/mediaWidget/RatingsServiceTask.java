/*
 * Player service connection that, once bound, wraps the binder as a CorePlayerService and enables
 * crossfade exactly when the player reports it is not seekable.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.player.service.ipc.CorePlayerService;
import com.player.service.ipc.CorePlayerServiceStub;

class RatingsServiceTask extends BoundServiceConnection
{
   final RatingsHandlerRetrieverService service;   
   
   RatingsServiceTask(RatingsHandlerRetrieverService service, Context context) {
      super(context);
      this.service = service;
   }

   @Override
   public Object asProxy(IBinder binder) throws RemoteException {
      CorePlayerService player = CorePlayerServiceStub.asInterface(binder);
      player.setCrossfadeEnabled(!player.isSeekable());
      // No proxy object is kept; the binding serves only this call.
      return null;
   }
}
