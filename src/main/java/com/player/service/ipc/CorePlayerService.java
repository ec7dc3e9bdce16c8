/*
 * Declares the remote operations of a player service that can be reached over Binder: transport
 * control (play, pause, stop, next, seek, select, open), mode switches, volume, and read-only
 * queries about the current track and audio format. Every method declares RemoteException because
 * a call may cross a process boundary. CorePlayerServiceStub gives each method its own transaction
 * code.
 */
package com.player.service.ipc;

public interface CorePlayerService extends android.os.IInterface {
    int getCurrentIndex() throws android.os.RemoteException;
    void play() throws android.os.RemoteException;
    void pause() throws android.os.RemoteException;
    void stop() throws android.os.RemoteException;
    /**
     * Boolean switches like this one travel as an int, 1 for true and 0 for false, and the stub
     * treats any nonzero int it receives as true.
     */
    void setShuffleEnabled(boolean value) throws android.os.RemoteException;
    void setRepeatEnabled(boolean value) throws android.os.RemoteException;
    void setMuteEnabled(boolean value) throws android.os.RemoteException;
    void setEqualizerEnabled(boolean value) throws android.os.RemoteException;
    int getDuration() throws android.os.RemoteException;
    int getPosition() throws android.os.RemoteException;
    int getVolume() throws android.os.RemoteException;
    boolean isPlaying() throws android.os.RemoteException;
    boolean isPaused() throws android.os.RemoteException;
    boolean isShuffleEnabled() throws android.os.RemoteException;
    int getRepeatMode() throws android.os.RemoteException;
    int getAudioSessionId() throws android.os.RemoteException;
    void seekTo(int position) throws android.os.RemoteException;
    java.lang.String getTitle() throws android.os.RemoteException;
    int getQueueSize() throws android.os.RemoteException;
    int getTrackId() throws android.os.RemoteException;
    java.lang.String getArtist() throws android.os.RemoteException;
    java.lang.String getAlbum() throws android.os.RemoteException;
    int getBitrate() throws android.os.RemoteException;
    java.lang.String getFilePath() throws android.os.RemoteException;
    /**
     * The stub reads the two strings in declaration order, path first and then value, and either
     * one may arrive as null.
     */
    void setTagValue(java.lang.String path, java.lang.String value) throws android.os.RemoteException;
    void selectIndex(int index) throws android.os.RemoteException;
    void openFile(java.lang.String path) throws android.os.RemoteException;
    void setCrossfadeEnabled(boolean value) throws android.os.RemoteException;
    boolean isSeekable() throws android.os.RemoteException;
    void setVolume(int value) throws android.os.RemoteException;
    int getSampleRate() throws android.os.RemoteException;
    void next() throws android.os.RemoteException;
    /**
     * The array may arrive as null, because the stub unpacks it with createIntArray.
     */
    void setQueueOrder(int[] value) throws android.os.RemoteException;
    int getChannelCount() throws android.os.RemoteException;
}
