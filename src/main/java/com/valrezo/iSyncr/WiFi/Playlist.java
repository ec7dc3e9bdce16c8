/*
 * A playlist's name, PlaylistType and numeric id, with -1 meaning no id, built from JSON, a Parcel
 * or plain values and written back to JSON or a Parcel. equals falls back to name and type when
 * either side lacks an id, compareTo orders by name then type ordinal, and hashCode uses the name
 * alone.
 */
package com.valrezo.iSyncr.WiFi;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Playlist implements Parcelable, Comparable<Object>
{
    public static final Parcelable.Creator<Playlist> CREATOR = new PlaylistCreator();

    @Override
    public int compareTo(Object paramObject)
    {
        return compareByNameAndType((Playlist)paramObject);
    }

    public String name;
    public PlaylistType type;
    private int playlistId;

    public Playlist(String pname, PlaylistType ptype, int pId)
    {
        this.name = pname;
        this.type = ptype;
        this.playlistId = pId;
    }

    public Playlist(String pname)
    {
        this.name = pname;
        this.type = PlaylistType.Unknown;
        this.playlistId = -1;
    }
    @SuppressWarnings("static-access")
    public Playlist(JSONObject json) throws JSONException {
        this.name = json.getString("Name");
        this.playlistId = -1;
        int tmpType = json.getInt("Type");
        // "Type" is read as a PlaylistType ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.type = this.type.values()[tmpType];
    }

    public int compareByNameAndType(Playlist playlist) {
        if (this.name.compareTo(playlist.name) != 0) {
            return this.name.compareTo(playlist.name);
        }
        return this.type.ordinal() - playlist.type.ordinal();
    }

    @Override
    public boolean equals(Object o) {
        boolean match = false;
        if (o == this)
            match = true;
        else if ((o instanceof Playlist)) {
            Playlist p2 = (Playlist)o;

            // noIds is true when either side's id is -1.
            boolean noIds = (p2.playlistId != -1) && (this.playlistId != -1) ? false : true;

            if (this.name.equals(p2.name)) {
                // Example: ("Mix", Unknown, -1) matches ("Mix", any type, 7) because an Unknown
                // type on either side matches; two known types must be the same.
                if (noIds) {
                    if ((this.type != PlaylistType.Unknown) && (p2.type != PlaylistType.Unknown))
                        match = this.type == p2.type;
                    else
                        match = true;
                } else {
                    // With both ids set, name, type and id must all agree.
                    match = (this.type.ordinal() == p2.type.ordinal()) && (this.playlistId == p2.playlistId);
                }
            }
            else if ((!(noIds)) && (this.playlistId == p2.playlistId)) {
                match = true;
            }
        }
        return match;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    Playlist(Parcel paramParcel)
    {
        this.name = paramParcel.readString();
        // Fields are read in writeToParcel's order, the type as its ordinal.
        this.type = PlaylistType.values()[paramParcel.readInt()];
        this.playlistId = paramParcel.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
        paramParcel.writeString(this. name);
        paramParcel.writeInt(this.type.ordinal());
        paramParcel.writeInt(this.playlistId);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Name", this.name);
        json.put("Type", this.type.ordinal());
        json.put("ID", this.playlistId);
        return json;
    }

    public String toJsonString() throws JSONException {
        // Indented by four spaces per level.
        return toJson().toString(4);
    }
}
