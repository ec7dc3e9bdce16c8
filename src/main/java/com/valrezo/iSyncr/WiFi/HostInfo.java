/*
 * Holds one sync host's version text, hostname, IP address list, port and library name, parsed
 * from a colon-separated service string or a field array and passed between components as a
 * Parcelable. equals and hashCode go by hostname and library name ignoring case, while
 * networkEquals compares version, address list and port; ISyncrWiFiService uses both to decide
 * whether a host's SyncManager must be replaced.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valrezo.iSyncr.StringIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HostInfo implements Parcelable, Serializable, Comparable<Object>
{
  @Override
  public int compareTo(Object paramObject)
  {
    return compareTo((HostInfo)paramObject);
  }

  private static final long serialVersionUID = 2L;
  public static final Parcelable.Creator<HostInfo> CREATOR = new HostInfoCreator();
  private String mVersion = "";
  private String mHostname = "";
  private List<String> mIPs = new ArrayList<String>();
  private String mPreferredIP = "";
  private int mPort = 0;
  private String mHostLibraryName = "";

  /**
   * Reads in writeToParcel's order, splitting the comma-joined IP string back into a list; the
   * preferred IP is not in the parcel, so it comes back empty.
   */
  HostInfo(Parcel paramParcel)
  {
    this.mVersion = paramParcel.readString();
    this.mHostname = paramParcel.readString();
    addIPs(paramParcel.readString());
    this.mPort = paramParcel.readInt();
    this.mHostLibraryName = paramParcel.readString();
  }

  public HostInfo(String paramService)
  {
    // Text without either fixed prefix, compared ignoring case, leaves every field at its empty
    // default.
    if ((!paramService.toLowerCase(Locale.US).startsWith("iSyncrWiFi ".toLowerCase(Locale.US))) && (!paramService.toLowerCase(Locale.US).startsWith("iSyncr4MacWiFi ".toLowerCase(Locale.US))))
      return;
    String[] arrayOfString = paramService.split(":");
    parseFields(arrayOfString);
  }

  public HostInfo(String paramString1, String paramString2)
  {
    this.mIPs.add(paramString1);
    // A port text that is not an integer throws NumberFormatException.
    this.mPort = new Integer(paramString2).intValue();
  }

  public HostInfo(String[] paramArray)
  {
    parseFields(paramArray);
  }

  public boolean isMac() {
    if (this.mVersion.contains("mac")) {
      return true;
    }
    return false;
  }

  private void parseFields(String[] paramArray)
  {
    if (paramArray.length == 5)
    {
      // Lowercased so getVersion can strip its lowercased prefixes and the substring check in
      // isMac matches.
      this.mVersion = paramArray[0].toLowerCase(Locale.US);
      this.mHostname = paramArray[1];
      addIPs(paramArray[2]);
      this.mPort = Integer.parseInt(paramArray[3].trim());
      this.mHostLibraryName = paramArray[4];
    }

    if (this.mVersion == null);

    if (this.mHostname == null);

    if (this.mIPs == null);

    if (this.mHostLibraryName == null);
  }

  private void addIPs(String paramString)
  {
    // Empty pieces are dropped, so "a,,b," yields [a, b].
    String[] arrayOfString = paramString.split(",");
    if (arrayOfString != null)
      for (String str : arrayOfString)
        if (!str.equals(""))
          this.mIPs.add(str);
  }

  private String joinIPs()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    if (this.mIPs != null)
      for (int i = 0; i < this.mIPs.size(); i++)
      {
        localStringBuilder.append(this.mIPs.get(i));
        if (i != this.mIPs.size() - 1)
          localStringBuilder.append(",");
      }
    return localStringBuilder.toString();
  }

  /**
   * The newer-than-app check runs first; each failure throws CustomException with its own location
   * code.
   */
  public void validate(Context paramContext) throws CustomException {
    String i = SyncFileUtils.getAppVersion(paramContext);
    int j = SyncFileUtils.parseVersionCode(i);
    int hostVersion = getVersion();
    if (hostVersion > j)
      throw new CustomException(paramContext.getString(StringIds.hostVersionNewerThanApp), 47, 8);
    if (!(VersionChecks.isAtLeast3_0_0(this)))
      throw new CustomException(paramContext.getString(StringIds.hostVersionUnsupported), 48, 8);
  }

  public int getVersion()
  {
    return SyncFileUtils.parseVersionCode(this.mVersion.replace("iSyncrWiFi ".toLowerCase(Locale.US), "").replace("iSyncr4MacWiFi ".toLowerCase(Locale.US), ""));
  }

  public String getHostname() {
    return new String(this.mHostname);
  }

  public String getPreferredIP() {
    return new String(this.mPreferredIP);
  }

  /**
   * Only an address already in the list is accepted; any other value leaves the preferred IP as it
   * was.
   */
  public void setPreferredIP(String newIP) {
    for (String ip : this.mIPs) {
      if (newIP.equals(ip)) {
        this.mPreferredIP = new String(newIP);
      }
    }
  }

  public List<String> getIPs() {
    return new ArrayList<String>(this.mIPs);
  }

  public int getPort() {
    return Integer.valueOf(this.mPort).intValue();
  }

  public String getHostLibraryName() {
    return new String(this.mHostLibraryName);
  }

  @Override
public boolean equals(Object paramObject)
  {
    boolean same = false;

    if ((paramObject == null) || (!(paramObject instanceof HostInfo)))
      return same;
    HostInfo h2 = (HostInfo)paramObject;

    // Example: "Desk" with library "Music" equals "desk" with "MUSIC"; version, addresses and port
    // play no part.
    String ds1 = describeAsString();
    String ds2 = h2.describeAsString();
    same = ds1.equalsIgnoreCase(ds2);

    return same;
  }

  /**
   * Addresses must match in the same order, so a reordered list counts as different; a null
   * argument gives false.
   */
  public boolean networkEquals(HostInfo i2) {
    boolean didMatch = false;
    if (i2 != null) {
      if (!(i2.mVersion.equals(this.mVersion)))
        return didMatch;
      List<String> i2ips = i2.getIPs();
      if (!(i2ips.size() == this.mIPs.size()))
        return didMatch;
      for (int i = 0; i < this.mIPs.size(); i++) {
        if (!(i2ips.get(i).equals(this.mIPs.get(i))))
          return didMatch;
      }
      if (!(i2.mPort == this.mPort))
        return didMatch;
      didMatch = true;
    }

    return didMatch;
  }

  public String describeAsString() {
    return (this.mHostname + " " + this.mHostLibraryName);
  }

  @Override
public int hashCode()
  {
    return this.mHostname.toLowerCase(Locale.US).hashCode() + this.mHostLibraryName.toLowerCase(Locale.US).hashCode();
  }

  @Override
public int describeContents() {
    return 0;
  }

  @Override
public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.mVersion);
    out.writeString(this.mHostname);
    out.writeString(joinIPs());
    out.writeInt(this.mPort);
    out.writeString(this.mHostLibraryName);
  }

  public int compareTo(HostInfo paramHostInfo) {
    if (paramHostInfo == null) {
      return 0;
    }
    // Orders by hostname, then library name, both compared case-sensitively.
    int i = this.mHostname.compareTo(paramHostInfo.mHostname);
    if (i == 0)
      i = this.mHostLibraryName.compareTo(paramHostInfo.mHostLibraryName);
    return i;
  }
}
