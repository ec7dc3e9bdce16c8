/*
 * Receives incoming Binder transactions for CorePlayerService and turns each one into a call on
 * the abstract interface methods that a subclass implements. The transaction code selects the
 * method. onTransact checks the interface token, reads the arguments from data in the order they
 * were written, calls the method, and then writes a no-exception header and any result into reply.
 * asInterface is the caller-side entry point: it returns either the in-process implementation or a
 * CorePlayerServiceProxy around a foreign binder. The same descriptor string ties these paths
 * together.
 */
package com.player.service.ipc;

import android.os.IBinder;

public abstract class CorePlayerServiceStub extends android.os.Binder implements CorePlayerService {
    
    /**
     * Codes are consecutive from FIRST_CALL_TRANSACTION, which is 1, so getCurrentIndex is 1 and
     * getChannelCount is 1 + 33 = 34. The sending side must use identical numbers. Inserting a
     * constant in the middle shifts every later code and routes calls to the wrong method.
     */
    private static final int ACTION_getCurrentIndex = IBinder.FIRST_CALL_TRANSACTION;
    private static final int ACTION_play = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int ACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 2;
    private static final int ACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
    private static final int ACTION_setShuffleEnabled = IBinder.FIRST_CALL_TRANSACTION + 4;
    private static final int ACTION_setRepeatEnabled = IBinder.FIRST_CALL_TRANSACTION + 5;
    private static final int ACTION_setMuteEnabled = IBinder.FIRST_CALL_TRANSACTION + 6;
    private static final int ACTION_setEqualizerEnabled = IBinder.FIRST_CALL_TRANSACTION + 7;
    private static final int ACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 8;
    private static final int ACTION_getPosition = IBinder.FIRST_CALL_TRANSACTION + 9;
    private static final int ACTION_getVolume = IBinder.FIRST_CALL_TRANSACTION + 10;
    private static final int ACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 11;
    private static final int ACTION_isPaused = IBinder.FIRST_CALL_TRANSACTION + 12;
    private static final int ACTION_isShuffleEnabled = IBinder.FIRST_CALL_TRANSACTION + 13;
    private static final int ACTION_getRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 14;
    private static final int ACTION_getAudioSessionId = IBinder.FIRST_CALL_TRANSACTION + 15;
    private static final int ACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 16;
    private static final int ACTION_getTitle = IBinder.FIRST_CALL_TRANSACTION + 17;
    private static final int ACTION_getQueueSize = IBinder.FIRST_CALL_TRANSACTION + 18;
    private static final int ACTION_getTrackId = IBinder.FIRST_CALL_TRANSACTION + 19;
    private static final int ACTION_getArtist = IBinder.FIRST_CALL_TRANSACTION + 20;
    private static final int ACTION_getAlbum = IBinder.FIRST_CALL_TRANSACTION + 21;
    private static final int ACTION_getBitrate = IBinder.FIRST_CALL_TRANSACTION + 22;
    private static final int ACTION_getFilePath = IBinder.FIRST_CALL_TRANSACTION + 23;
    private static final int ACTION_setTagValue = IBinder.FIRST_CALL_TRANSACTION + 24;
    private static final int ACTION_selectIndex = IBinder.FIRST_CALL_TRANSACTION + 25;
    private static final int ACTION_openFile = IBinder.FIRST_CALL_TRANSACTION + 26;
    private static final int ACTION_setCrossfadeEnabled = IBinder.FIRST_CALL_TRANSACTION + 27;
    private static final int ACTION_isSeekable = IBinder.FIRST_CALL_TRANSACTION + 28;
    private static final int ACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 29;
    private static final int ACTION_getSampleRate = IBinder.FIRST_CALL_TRANSACTION + 30;
    private static final int ACTION_next = IBinder.FIRST_CALL_TRANSACTION + 31;
    private static final int ACTION_setQueueOrder = IBinder.FIRST_CALL_TRANSACTION + 32;
    private static final int ACTION_getChannelCount = IBinder.FIRST_CALL_TRANSACTION + 33;

    // Returns the local implementation if in the same process, otherwise a proxy for the remote binder.
    public static CorePlayerService asInterface(android.os.IBinder obj) {
        // A null binder yields null rather than a proxy, so callers must check the result before
        // use.
        if (obj == null) {
            return null;
        }
        // queryLocalInterface returns non-null only when a Binder in this process had this exact
        // descriptor attached through attachInterface. In that case calls go straight to the
        // object, with no parceling.
        android.os.IInterface iin = obj.queryLocalInterface("com.sec.android.app.music.player.service.ICorePlayerService");
        // The instanceof check means a local object registered under the same descriptor that does
        // not implement CorePlayerService also falls through to a new proxy.
        return iin != null && iin instanceof CorePlayerService ? (CorePlayerService) iin : new CorePlayerServiceProxy(obj);
    }

    /**
     * Dispatches one incoming call by its code and returns true for every code handled here. Each
     * case reads arguments in exactly the order the caller wrote them, because a Parcel carries no
     * field names. Reading out of order would misinterpret the bytes.
     */
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        switch (code) {
            // Answers a descriptor query with only the bare string. This case skips
            // enforceInterface and writes no no-exception header.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.sec.android.app.music.player.service.ICorePlayerService");
                return true;
            }
            case ACTION_getCurrentIndex: {
                // enforceInterface reads the interface token at the head of data and throws
                // SecurityException if it differs from the descriptor. A parcel meant for another
                // interface is therefore rejected before any argument is read. Every case below
                // starts the same way.
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getCurrentIndex();
                // The no-exception header must come before the result, because the receiving side
                // reads the exception status first and only then the payload. Swapping these two
                // writes would make it read the result as a status.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_play: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                // Calls without a return value still write the header, so a waiting caller sees
                // completion. If play throws, the header is skipped and the exception leaves
                // onTransact.
                play();
                reply.writeNoException();
                return true;
            }
            case ACTION_pause: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                pause();
                reply.writeNoException();
                return true;
            }
            case ACTION_stop: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                stop();
                reply.writeNoException();
                return true;
            }
            case ACTION_setShuffleEnabled: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                // Booleans arrive as ints, and any nonzero value, not only 1, becomes true. For
                // example, a received 2 turns shuffle on.
                boolean value = data.readInt() != 0;
                setShuffleEnabled(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_setRepeatEnabled: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                boolean value = data.readInt() != 0;
                setRepeatEnabled(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_setMuteEnabled: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                boolean value = data.readInt() != 0;
                setMuteEnabled(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_setEqualizerEnabled: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                boolean value = data.readInt() != 0;
                setEqualizerEnabled(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_getDuration: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getDuration();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_getPosition: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getPosition();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_getVolume: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getVolume();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_isPlaying: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                boolean result = isPlaying();
                reply.writeNoException();
                // Booleans go back as 1 or 0, so the receiver's matching int read can compare
                // against zero.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case ACTION_isPaused: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                boolean result = isPaused();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case ACTION_isShuffleEnabled: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                boolean result = isShuffleEnabled();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case ACTION_getRepeatMode: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getRepeatMode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_getAudioSessionId: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getAudioSessionId();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_seekTo: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                // The position is passed on unchecked. Any range rule, such as rejecting negatives
                // or values past getDuration, rests with the seekTo implementation.
                int position = data.readInt();
                seekTo(position);
                reply.writeNoException();
                return true;
            }
            case ACTION_getTitle: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                String result = getTitle();
                reply.writeNoException();
                // writeString accepts null, so a null title is sent as null and the receiver reads
                // null back rather than an empty string.
                reply.writeString(result);
                return true;
            }
            case ACTION_getQueueSize: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getQueueSize();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_getTrackId: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getTrackId();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_getArtist: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                String result = getArtist();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case ACTION_getAlbum: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                String result = getAlbum();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case ACTION_getBitrate: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getBitrate();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_getFilePath: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                String result = getFilePath();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case ACTION_setTagValue: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                // The first string read goes into the path parameter and the second into value.
                // The sender must write them in that order, since a swap would go undetected here.
                String key = data.readString();
                String value = data.readString();
                setTagValue(key, value);
                reply.writeNoException();
                return true;
            }
            case ACTION_selectIndex: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                // The index is passed on as received, with no comparison against getQueueSize.
                int index = data.readInt();
                selectIndex(index);
                reply.writeNoException();
                return true;
            }
            case ACTION_openFile: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                // path may be null when the sender wrote null, and openFile receives it unchanged.
                String path = data.readString();
                openFile(path);
                reply.writeNoException();
                return true;
            }
            case ACTION_setCrossfadeEnabled: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                boolean value = data.readInt() != 0;
                setCrossfadeEnabled(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_isSeekable: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                boolean result = isSeekable();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case ACTION_setVolume: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                // Volume is a raw int with no clamping here, so its range is whatever setVolume
                // enforces.
                int value = data.readInt();
                setVolume(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_getSampleRate: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getSampleRate();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case ACTION_next: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                next();
                reply.writeNoException();
                return true;
            }
            case ACTION_setQueueOrder: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                // createIntArray reads a length followed by that many ints. A negative length,
                // which writeIntArray emits for a null array, yields null, so setQueueOrder must
                // handle null as well as an empty array.
                int[] value = data.createIntArray();
                setQueueOrder(value);
                reply.writeNoException();
                return true;
            }
            case ACTION_getChannelCount: {
                data.enforceInterface("com.sec.android.app.music.player.service.ICorePlayerService");
                int result = getChannelCount();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
        }
        // Falling through to Binder.onTransact keeps the framework's built-in transactions, such
        // as dump requests, working, and gives false for codes nothing handles.
        return super.onTransact(code, data, reply, flags);
    }
}
