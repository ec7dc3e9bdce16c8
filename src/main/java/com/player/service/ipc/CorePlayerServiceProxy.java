/*
 * Client proxy for the full player interface of 34 calls, numbered 0 to 33. Each public method
 * builds a request with args, intArg or stringArg, then passes it and its number to callVoid,
 * callInt or callString, which all go through transact. The number is added to
 * FIRST_CALL_TRANSACTION, so renumbering one method shifts what the service runs for it. Request
 * Parcels are recycled by transact, and replies by the call helpers.
 */
package com.player.service.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the player IPC: writes each call the way CorePlayerServiceStub reads it, under the
 * same descriptor and transaction codes (FIRST_CALL_TRANSACTION + the interface order).
 */
class CorePlayerServiceProxy implements CorePlayerService {
    /**
     * Token written first in every request; the service's enforceInterface accepts the call only
     * if it matches its own descriptor, which may differ from this class's package name.
     */
    private static final String DESCRIPTOR = "com.sec.android.app.music.player.service.ICorePlayerService";
    private final IBinder remote;

    CorePlayerServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Every request starts with the interface token; callers append their arguments after it in
     * the order the service reads them.
     */
    private static Parcel args() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Also carries booleans, written as 1 or 0 by the public setters.
     */
    private static Parcel intArg(int value) {
        Parcel data = args();
        data.writeInt(value);
        return data;
    }

    private static Parcel stringArg(String value) {
        Parcel data = args();
        data.writeString(value);
        return data;
    }

    /**
     * Sends call n and returns the reply, positioned after the status; data is recycled.
     */
    private Parcel transact(int n, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Call n goes out as FIRST_CALL_TRANSACTION + n; for example, setVolume's 29 becomes
            // FIRST_CALL_TRANSACTION + 29.
            remote.transact(IBinder.FIRST_CALL_TRANSACTION + n, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            // The reply is recycled here only on failure; on success it is returned open and the
            // caller must recycle it after reading.
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled on every path, so no caller may touch data once it has been
            // passed in.
            data.recycle();
        }
    }

    private void callVoid(int n, Parcel data) throws RemoteException {
        // Nothing is read from the reply beyond the status header that transact already checked.
        transact(n, data).recycle();
    }

    private int callInt(int n, Parcel data) throws RemoteException {
        Parcel reply = transact(n, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    private String callString(int n, Parcel data) throws RemoteException {
        Parcel reply = transact(n, data);
        try {
            // Gives null if the service wrote a null string.
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int getCurrentIndex() throws RemoteException {
        return callInt(0, args());
    }

    @Override
    public void play() throws RemoteException {
        callVoid(1, args());
    }

    @Override
    public void pause() throws RemoteException {
        callVoid(2, args());
    }

    @Override
    public void stop() throws RemoteException {
        callVoid(3, args());
    }

    @Override
    public void setShuffleEnabled(boolean value) throws RemoteException {
        callVoid(4, intArg(value ? 1 : 0));
    }

    @Override
    public void setRepeatEnabled(boolean value) throws RemoteException {
        callVoid(5, intArg(value ? 1 : 0));
    }

    @Override
    public void setMuteEnabled(boolean value) throws RemoteException {
        callVoid(6, intArg(value ? 1 : 0));
    }

    @Override
    public void setEqualizerEnabled(boolean value) throws RemoteException {
        callVoid(7, intArg(value ? 1 : 0));
    }

    @Override
    public int getDuration() throws RemoteException {
        return callInt(8, args());
    }

    @Override
    public int getPosition() throws RemoteException {
        return callInt(9, args());
    }

    @Override
    public int getVolume() throws RemoteException {
        return callInt(10, args());
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        // Flags come back as ints; any non-zero value reads as true.
        return callInt(11, args()) != 0;
    }

    @Override
    public boolean isPaused() throws RemoteException {
        return callInt(12, args()) != 0;
    }

    @Override
    public boolean isShuffleEnabled() throws RemoteException {
        return callInt(13, args()) != 0;
    }

    @Override
    public int getRepeatMode() throws RemoteException {
        return callInt(14, args());
    }

    @Override
    public int getAudioSessionId() throws RemoteException {
        return callInt(15, args());
    }

    @Override
    public void seekTo(int position) throws RemoteException {
        callVoid(16, intArg(position));
    }

    @Override
    public String getTitle() throws RemoteException {
        return callString(17, args());
    }

    @Override
    public int getQueueSize() throws RemoteException {
        return callInt(18, args());
    }

    @Override
    public int getTrackId() throws RemoteException {
        return callInt(19, args());
    }

    @Override
    public String getArtist() throws RemoteException {
        return callString(20, args());
    }

    @Override
    public String getAlbum() throws RemoteException {
        return callString(21, args());
    }

    @Override
    public int getBitrate() throws RemoteException {
        return callInt(22, args());
    }

    @Override
    public String getFilePath() throws RemoteException {
        return callString(23, args());
    }

    @Override
    public void setTagValue(String path, String value) throws RemoteException {
        // Path is written before value, so the service must read the two strings in that order.
        Parcel data = stringArg(path);
        data.writeString(value);
        callVoid(24, data);
    }

    @Override
    public void selectIndex(int index) throws RemoteException {
        callVoid(25, intArg(index));
    }

    @Override
    public void openFile(String path) throws RemoteException {
        callVoid(26, stringArg(path));
    }

    @Override
    public void setCrossfadeEnabled(boolean value) throws RemoteException {
        callVoid(27, intArg(value ? 1 : 0));
    }

    @Override
    public boolean isSeekable() throws RemoteException {
        return callInt(28, args()) != 0;
    }

    @Override
    public void setVolume(int value) throws RemoteException {
        callVoid(29, intArg(value));
    }

    @Override
    public int getSampleRate() throws RemoteException {
        return callInt(30, args());
    }

    @Override
    public void next() throws RemoteException {
        callVoid(31, args());
    }

    @Override
    public void setQueueOrder(int[] value) throws RemoteException {
        Parcel data = args();
        // The array follows the token as one int-array record, its length and then its elements.
        data.writeIntArray(value);
        callVoid(32, data);
    }

    @Override
    public int getChannelCount() throws RemoteException {
        return callInt(33, args());
    }
}
