/*
 * Sends each RatingService call across the binder as one synchronous transaction. Every method
 * takes the same steps: obtain request and reply Parcels, write the token and any int argument,
 * transact with the method's code from RatingServiceStub, let readException rethrow a failure from
 * the service, then read the int result if there is one.
 */
package com.valrezo.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of RatingService: writes the interface token and the arguments in the order
 * RatingServiceStub.onTransact reads them, and reads the result back after the exception header.
 */
class RatingServiceProxy implements RatingService {
    /**
     * The binder that RatingServiceStub.asInterface wraps when it finds no local implementation;
     * asBinder hands it back unchanged.
     */
    private final IBinder remote;

    RatingServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int getRatingCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The finally block recycles both Parcels even when transact or readException throws.
        try {
            // The stub's enforceInterface checks this token first; a different descriptor makes
            // the service side throw SecurityException.
            data.writeInterfaceToken(RatingServiceStub.DESCRIPTOR);
            // Flag 0 makes the call synchronous: the thread blocks until the service has filled
            // reply.
            remote.transact(RatingServiceStub.ACTION_getRatingCount, data, reply, 0);
            // Must come before readInt, since the reply starts with the header the stub writes
            // through writeNoException.
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setRating(int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RatingServiceStub.DESCRIPTOR);
            // Written right after the token, where the stub's readInt expects it.
            data.writeInt(value);
            remote.transact(RatingServiceStub.ACTION_setRating, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getRating() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RatingServiceStub.DESCRIPTOR);
            remote.transact(RatingServiceStub.ACTION_getRating, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setRatingCount(int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RatingServiceStub.DESCRIPTOR);
            data.writeInt(value);
            remote.transact(RatingServiceStub.ACTION_setRatingCount, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
