/*
 * Client proxy for the three rating calls of the playback service. Each method obtains a request
 * and a reply Parcel, writes the interface token and any int argument, and sends the code from
 * MediaPlaybackStub over the binder given at construction. It then reads the exception header
 * before any result. That binder is the only state, and every call shares it.
 */
package com.android.music;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IMediaPlaybackService: writes the interface token and the arguments in the order
 * MediaPlaybackStub.onTransact reads them, and reads the result back after the exception header.
 */
class MediaPlaybackProxy implements IMediaPlaybackService {
    private final IBinder remote;

    MediaPlaybackProxy(IBinder remote) {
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
            data.writeInterfaceToken(MediaPlaybackStub.DESCRIPTOR);
            remote.transact(MediaPlaybackStub.ACTION_getRating, data, reply, 0);
            // Rethrows an exception the service reported, so the int is read only after a clean
            // status header.
            reply.readException();
            return reply.readInt();
        } finally {
            // Both Parcels go back to the pool on every path: a normal return, a RemoteException
            // from transact, or an exception rethrown by readException.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setRating(int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackStub.DESCRIPTOR);
            // The argument follows the token, which is the order in which the stub's onTransact
            // reads them.
            data.writeInt(value);
            remote.transact(MediaPlaybackStub.ACTION_setRating, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeRating(int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackStub.DESCRIPTOR);
            data.writeInt(value);
            remote.transact(MediaPlaybackStub.ACTION_removeRating, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
