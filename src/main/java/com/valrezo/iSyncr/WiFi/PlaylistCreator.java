package com.valrezo.iSyncr.WiFi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds Playlist from a Parcel.
 */
final class PlaylistCreator implements Parcelable.Creator<Playlist> {

    @Override // android.os.Parcelable.Creator
    public Playlist createFromParcel(Parcel parcel) {
        return new Playlist(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public Playlist[] newArray(int size) {
        return new Playlist[size];
    }
}
