package com.android.music;

import android.os.IBinder;

/**
 * Server side of IMediaPlaybackService. Each call arrives as a numbered transaction, is unpacked
 * from the Parcel and is dispatched to the abstract methods that a subclass implements;
 * MediaPlaybackProxy is the client side.
 */
public abstract class MediaPlaybackStub extends android.os.Binder implements IMediaPlaybackService {
    static final String DESCRIPTOR = "com.android.music.IMediaPlaybackService";

    /**
     * Codes are positional, counted up from FIRST_CALL_TRANSACTION in declaration order; caller
     * and service must agree on every number.
     */
    static final int ACTION_getRating = IBinder.FIRST_CALL_TRANSACTION;
    static final int ACTION_setRating = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int ACTION_removeRating = IBinder.FIRST_CALL_TRANSACTION + 2;

    // Returns the local implementation if in the same process, otherwise a proxy for the remote binder.
    public static IMediaPlaybackService asInterface(android.os.IBinder obj) {
        // A null binder, for example from a failed bind, yields null rather than a proxy.
        if (obj == null) {
            return null;
        }
        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin != null && iin instanceof IMediaPlaybackService ? (IMediaPlaybackService) iin : new MediaPlaybackProxy(obj);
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
            case ACTION_setRating: {
                data.enforceInterface(DESCRIPTOR);
                int value = data.readInt();
                setRating(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_removeRating: {
                data.enforceInterface(DESCRIPTOR);
                int value = data.readInt();
                removeRating(value);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
