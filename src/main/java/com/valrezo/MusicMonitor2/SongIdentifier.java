/*
 * Identifies one song in the Android media store by its numeric id plus a flag for the
 * phoneStorage volume, and can move between components either as a Parcel or through Java
 * serialization. Instances come from raw values, from a content Uri whose last path segment is the
 * id, or as the invalid marker with id -1. Equality and hashing use both the id and the flag, so
 * the same id on the two volumes gives two distinct keys. The flag is the only mutable state, and
 * changing it while the object sits in a hash set or map changes its hash.
 */
package com.valrezo.MusicMonitor2;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A MediaStore audio id together with its volume: "external", or the "phoneStorage" volume of
 * some devices. Ids below 1 mark a song that was not found.
 */
public class SongIdentifier implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private boolean phoneStorage;

    public static final Parcelable.Creator<SongIdentifier> CREATOR = new Parcelable.Creator<SongIdentifier>() {
        @Override
        public SongIdentifier createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: the long id first, then the flag as an int,
            // where any nonzero value means true.
            return new SongIdentifier(in.readLong(), in.readInt() != 0);
        }

        @Override
        public SongIdentifier[] newArray(int size) {
            return new SongIdentifier[size];
        }
    };

    public SongIdentifier(long id, boolean phoneStorage) {
        this.id = id;
        this.phoneStorage = phoneStorage;
    }

    /**
     * A content Uri of one song, such as content://media/external/audio/media/12.
     */
    public SongIdentifier(Uri uri) {
        long parsed;
        try {
            // A last segment that is missing or not a number, such as "albumart", falls to -1, so
            // isValid reports false instead of the constructor throwing.
            parsed = Long.parseLong(uri.getLastPathSegment());
        } catch (Exception e) {
            parsed = -1;
        }
        this.id = parsed;
        this.phoneStorage = uri.getPathSegments().contains("phoneStorage");
    }

    public static SongIdentifier getInvalidIdentifier() {
        return new SongIdentifier(-1, false);
    }

    public boolean isValid() {
        // Zero also counts as invalid, not only the -1 marker.
        return id > 0;
    }

    public boolean isPhoneStorage() {
        return phoneStorage;
    }

    public void setIsPhoneStorage(boolean phoneStorage) {
        this.phoneStorage = phoneStorage;
    }

    public Uri getContentURI(Uri base) {
        // The base Uri alone chooses the volume; the phoneStorage flag is not applied here.
        return ContentUris.withAppendedId(base, id);
    }

    public Uri getAlbumArtUri() {
        return Uri.parse("content://media/" + (phoneStorage ? "phoneStorage" : "external") + "/audio/media/" + id + "/albumart");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SongIdentifier)) {
            return false;
        }
        SongIdentifier other = (SongIdentifier) o;
        return id == other.id && phoneStorage == other.phoneStorage;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id to 32 bits, doubles it and adds the flag as the lowest bit; for
        // example, id 5 gives 10 on external and 11 on phoneStorage.
        return (int) (id ^ (id >>> 32)) * 2 + (phoneStorage ? 1 : 0);
    }

    @Override
    public String toString() {
        // For example, id 12 gives 12 on the external volume and phoneStorage:12 on the other.
        return (phoneStorage ? "phoneStorage:" : "") + id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(phoneStorage ? 1 : 0);
    }
}
