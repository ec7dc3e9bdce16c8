package com.android.music.player.service;

/**
 * Remote surface of the CorePlayerService that AospMusicInfo names: the service of
 * com.player.service.ipc.CorePlayerService under the com.android.music package. Each method
 * crosses a Binder boundary and can throw RemoteException if the hosting process dies.
 * The declaration order matches the transaction numbering in CorePlayerServiceStub.
 */
public interface ICorePlayerService extends android.os.IInterface {
    void setCrossfade(boolean value) throws android.os.RemoteException;
    boolean isShuffle() throws android.os.RemoteException;
    void setVolume(int value) throws android.os.RemoteException;
    int getVolume() throws android.os.RemoteException;
}
