package com.android.music.player.service;

import android.os.IBinder;

/**
 * Server side of ICorePlayerService. Each call arrives as a numbered transaction, is unpacked from
 * the Parcel and is dispatched to the abstract methods that a subclass implements;
 * CorePlayerServiceProxy is the client side.
 */
public abstract class CorePlayerServiceStub extends android.os.Binder implements ICorePlayerService {
    static final String DESCRIPTOR = "com.android.music.player.service.ICorePlayerService";

    /**
     * The calls line up with com.player.service.ipc.CorePlayerService's setCrossfadeEnabled,
     * isSeekable, setVolume and getSampleRate, so they take the codes that
     * com.player.service.ipc.CorePlayerServiceStub gives those: FIRST_CALL_TRANSACTION + 27 to + 30.
     */
    static final int ACTION_setCrossfade = IBinder.FIRST_CALL_TRANSACTION + 27;
    static final int ACTION_isShuffle = IBinder.FIRST_CALL_TRANSACTION + 28;
    static final int ACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 29;
    static final int ACTION_getVolume = IBinder.FIRST_CALL_TRANSACTION + 30;

    // Returns the local implementation if in the same process, otherwise a proxy for the remote binder.
    public static ICorePlayerService asInterface(android.os.IBinder obj) {
        // A null binder, for example from a failed bind, yields null rather than a proxy.
        if (obj == null) {
            return null;
        }
        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin != null && iin instanceof ICorePlayerService ? (ICorePlayerService) iin : new CorePlayerServiceProxy(obj);
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case ACTION_setCrossfade: {
                data.enforceInterface(DESCRIPTOR);
                boolean value = data.readInt() != 0;
                setCrossfade(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_isShuffle: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = isShuffle();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case ACTION_setVolume: {
                data.enforceInterface(DESCRIPTOR);
                int value = data.readInt();
                setVolume(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_getVolume: {
                data.enforceInterface(DESCRIPTOR);
                int result = getVolume();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
