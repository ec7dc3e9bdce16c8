package com.valrezo.remote;

/**
 * Remote surface of the service a PackagePlayerInfo player is bound through (getServiceIntent).
 * Each method crosses a Binder boundary and can throw RemoteException if the hosting process dies.
 * The declaration order matches the transaction numbering in RatingServiceStub.
 */
public interface RatingService extends android.os.IInterface {
    int getRatingCount() throws android.os.RemoteException;
    void setRating(int value) throws android.os.RemoteException;
    int getRating() throws android.os.RemoteException;
    void setRatingCount(int value) throws android.os.RemoteException;
}
