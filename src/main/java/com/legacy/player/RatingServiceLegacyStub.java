package com.legacy.player;

import android.os.IBinder;

/**
 * Server side of RatingServiceLegacy. Each call arrives as a numbered transaction, is unpacked
 * from the Parcel and is dispatched to the abstract methods that a subclass implements;
 * RatingServiceLegacyProxy is the client side.
 */
public abstract class RatingServiceLegacyStub extends android.os.Binder implements RatingServiceLegacy {
    static final String DESCRIPTOR = "com.legacy.player.RatingServiceLegacy";

    /**
     * Codes are positional, counted up from FIRST_CALL_TRANSACTION in declaration order; caller
     * and service must agree on every number.
     */
    static final int ACTION_getRating = IBinder.FIRST_CALL_TRANSACTION;
    static final int ACTION_delete = IBinder.FIRST_CALL_TRANSACTION + 1;

    // Returns the local implementation if in the same process, otherwise a proxy for the remote binder.
    public static RatingServiceLegacy asInterface(android.os.IBinder obj) {
        // A null binder, for example from a failed bind, yields null rather than a proxy.
        if (obj == null) {
            return null;
        }
        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin != null && iin instanceof RatingServiceLegacy ? (RatingServiceLegacy) iin : new RatingServiceLegacyProxy(obj);
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case ACTION_getRating: {
                data.enforceInterface(DESCRIPTOR);
                int result = getRating();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_delete: {
                data.enforceInterface(DESCRIPTOR);
                int value = data.readInt();
                delete(value);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
