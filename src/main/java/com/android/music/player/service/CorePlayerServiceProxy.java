/*
 * Client proxy for four calls of the core player service. Each method obtains request and reply
 * Parcels, writes the interface token and any argument, and sends the code from
 * CorePlayerServiceStub, FIRST_CALL_TRANSACTION + 27 to + 30, over the binder given at
 * construction. It then reads the exception header before any result. Both Parcels are recycled in
 * finally on every path.
 */
package com.android.music.player.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ICorePlayerService: writes the interface token and the arguments in the order
 * CorePlayerServiceStub.onTransact reads them, and reads the result back after the exception
 * header.
 */
class CorePlayerServiceProxy implements ICorePlayerService {
    private final IBinder remote;

    CorePlayerServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void setCrossfade(boolean value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CorePlayerServiceStub.DESCRIPTOR);
            // Booleans travel as ints, 1 for true and 0 for false, which the stub turns back with
            // a non-zero test.
            data.writeInt(value ? 1 : 0);
            remote.transact(CorePlayerServiceStub.ACTION_setCrossfade, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isShuffle() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CorePlayerServiceStub.DESCRIPTOR);
            remote.transact(CorePlayerServiceStub.ACTION_isShuffle, data, reply, 0);
            reply.readException();
            // Any non-zero int reads as true, so a reply of 2 still gives true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setVolume(int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CorePlayerServiceStub.DESCRIPTOR);
            // The volume goes across unchanged; no range is checked on this side.
            data.writeInt(value);
            remote.transact(CorePlayerServiceStub.ACTION_setVolume, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getVolume() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CorePlayerServiceStub.DESCRIPTOR);
            remote.transact(CorePlayerServiceStub.ACTION_getVolume, data, reply, 0);
            reply.readException();
            // Read only after readException, so the status header is never mistaken for the
            // volume.
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
