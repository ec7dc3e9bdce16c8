/*
 * Client proxy for the two calls of the legacy rating service. getRating sends code
 * FIRST_CALL_TRANSACTION and reads one int back, and delete sends FIRST_CALL_TRANSACTION + 1 with
 * one int argument. Each call writes the interface token first, checks the reply's exception
 * header, and recycles both Parcels in finally.
 */
package com.legacy.player;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of RatingServiceLegacy: writes the interface token and the arguments in the order
 * RatingServiceLegacyStub.onTransact reads them, and reads the result back after the exception
 * header.
 */
class RatingServiceLegacyProxy implements RatingServiceLegacy {
    private final IBinder remote;

    RatingServiceLegacyProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int getRating() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RatingServiceLegacyStub.DESCRIPTOR);
            remote.transact(RatingServiceLegacyStub.ACTION_getRating, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void delete(int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RatingServiceLegacyStub.DESCRIPTOR);
            // The argument follows the token, which is the order in which the stub reads them.
            data.writeInt(value);
            remote.transact(RatingServiceLegacyStub.ACTION_delete, data, reply, 0);
            // Nothing is read after the header; an exception reported by the service is rethrown
            // here.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
