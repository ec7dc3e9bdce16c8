package com.legacy.player;

/**
 * Remote surface of HtcMusicPlayerInfo's playback service, bound through its getServiceIntent.
 * Each method crosses a Binder boundary and can throw RemoteException if the hosting process dies.
 * The declaration order matches the transaction numbering in RatingServiceLegacyStub.
 */
public interface RatingServiceLegacy extends android.os.IInterface {
    int getRating() throws android.os.RemoteException;
    void delete(int value) throws android.os.RemoteException;
}
