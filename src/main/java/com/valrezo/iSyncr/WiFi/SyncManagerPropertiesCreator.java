/*
 * Rebuilds SyncManagerProperties objects from a Parcel and makes typed arrays of them, as Android
 * requires for a Parcelable.
 */
package com.valrezo.iSyncr.WiFi;

import android.os.Parcel;
import android.os.Parcelable;

final class SyncManagerPropertiesCreator implements Parcelable.Creator {

    @Override // android.os.Parcelable.Creator
    public Object createFromParcel(Parcel parcel) {
        // Reading the parcel is left to the SyncManagerProperties constructor.
        return create(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public SyncManagerProperties create(Parcel parcel) {
        return new SyncManagerProperties(parcel);
    }

    public SyncManagerProperties[] createArray(int size) {
        return new SyncManagerProperties[size];
    }
}
