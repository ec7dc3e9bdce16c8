package com.valrezo.iSyncr.WiFi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds HostInfo from a Parcel.
 */
final class HostInfoCreator implements Parcelable.Creator<HostInfo> {

    @Override // android.os.Parcelable.Creator
    public HostInfo createFromParcel(Parcel parcel) {
        return new HostInfo(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public HostInfo[] newArray(int size) {
        return new HostInfo[size];
    }
}
