package com.valrezo.remote;

import android.os.IBinder;

/**
 * Server side of RatingService. Each call arrives as a numbered transaction, is unpacked from the
 * Parcel and is dispatched to the abstract methods that a subclass implements; RatingServiceProxy
 * is the client side.
 */
public abstract class RatingServiceStub extends android.os.Binder implements RatingService {
    static final String DESCRIPTOR = "com.valrezo.remote.RatingService";

    /**
     * Codes are positional, counted up from FIRST_CALL_TRANSACTION in declaration order; caller
     * and service must agree on every number.
     */
    static final int ACTION_getRatingCount = IBinder.FIRST_CALL_TRANSACTION;
    static final int ACTION_setRating = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int ACTION_getRating = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int ACTION_setRatingCount = IBinder.FIRST_CALL_TRANSACTION + 3;

    // Returns the local implementation if in the same process, otherwise a proxy for the remote binder.
    public static RatingService asInterface(android.os.IBinder obj) {
        // A null binder, for example from a failed bind, yields null rather than a proxy.
        if (obj == null) {
            return null;
        }
        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin != null && iin instanceof RatingService ? (RatingService) iin : new RatingServiceProxy(obj);
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case ACTION_getRatingCount: {
                data.enforceInterface(DESCRIPTOR);
                int result = getRatingCount();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_setRating: {
                data.enforceInterface(DESCRIPTOR);
                int value = data.readInt();
                setRating(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_getRating: {
                data.enforceInterface(DESCRIPTOR);
                int result = getRating();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_setRatingCount: {
                data.enforceInterface(DESCRIPTOR);
                int value = data.readInt();
                setRatingCount(value);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
