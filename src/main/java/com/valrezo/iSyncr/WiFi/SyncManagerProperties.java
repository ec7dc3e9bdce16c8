/*
 * Parcelable holder of sync settings and the current host. The four flags are written as ints, 1
 * for true and 0 for false, followed by the host, and the Parcel constructor must read them back
 * in exactly that order.
 */
package com.valrezo.iSyncr.WiFi;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncManagerProperties implements Parcelable
{
    private boolean autoSync = true;
    private boolean useWifi = false;
    private boolean notify = false;
    private boolean debug = false;
    public HostInfo host = null;

    public SyncManagerProperties()
    {
    }

    SyncManagerProperties(Parcel in)
    {
        autoSync = in.readInt() != 0;
        useWifi = in.readInt() != 0;
        notify = in.readInt() != 0;
        debug = in.readInt() != 0;
        host = (HostInfo) in.readParcelable(HostInfo.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(autoSync ? 1 : 0);
        out.writeInt(useWifi ? 1 : 0);
        out.writeInt(notify ? 1 : 0);
        out.writeInt(debug ? 1 : 0);
        out.writeParcelable(host, 0);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new SyncManagerPropertiesCreator();

}
