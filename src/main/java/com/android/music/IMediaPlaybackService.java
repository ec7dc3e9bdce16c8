package com.android.music;

/**
 * Remote surface of a stock player's playback service, bound through PlayerInfo.getServiceIntent.
 * Each method crosses a Binder boundary and can throw RemoteException if the hosting process dies.
 * The declaration order matches the transaction numbering in MediaPlaybackStub.
 */
public interface IMediaPlaybackService extends android.os.IInterface {
    int getRating() throws android.os.RemoteException;
    void setRating(int value) throws android.os.RemoteException;
    void removeRating(int value) throws android.os.RemoteException;
}
