/*
 * Turns values into byte arrays for the Wi-Fi protocol. toBytes dispatches on the runtime type to
 * the encoders: integers as longs through PacketDecoder, booleans as one byte, strings with a
 * length prefix, string lists and tracks as length-prefixed concatenations, and playlists as their
 * JSON text. Composite encoders are built from the scalar ones. Null input, empty lists and
 * unmatched list element types give null rather than an exception.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WifiSerializer
{
    public static byte[] toBytes(Object obj)
    {
        byte[] ret = null;
        if (obj != null)
        {
            // Integer is widened to long, so an Integer and a Long of the same value encode
            // identically.
            if (obj instanceof Integer)
            {
                ret = encodeLong(new Long(((Integer) obj).intValue()));
            }
            else if (obj instanceof Long)
            {
                ret = encodeLong(((Long) obj).longValue());
            }
            else if (obj instanceof String)
            {
                ret = encodeString((String) obj);
            }
            else if (obj instanceof byte[])
            {
                // The array is returned as is, not copied, so later changes to the caller's array
                // show in the result.
                ret = (byte[]) obj;
            }
            else if (obj instanceof Boolean)
            {
                ret = encodeBoolean(((Boolean) obj).booleanValue());
            }
            else if (obj instanceof HostTrack)
            {
                ret = encodeTrack((HostTrack) obj);
            }
            else if (obj instanceof Playlist)
            {
                ret = encodePlaylist((Playlist) obj);
            }
            else if (obj instanceof List)
            {
                List objList = (List) obj;
                // An empty list yields null because its element type can't be read; a list whose
                // first element is neither String nor StringPair also yields null.
                if (objList.size() > 0)
                {
                    // Only the first element is checked; the casts in the loops throw
                    // ClassCastException if a later element has a different type.
                    if (objList.get(0) instanceof String)
                    {
                        ret = encodeStringList((List) obj);
                    }
                    else if (objList.get(0) instanceof StringPair)
                    {
                        objList = (List) obj;
                        // Only each pair's first string is encoded, so the bytes equal
                        // encodeStringList of those first values.
                        final List<String> ll = new ArrayList();

                        for (final StringPair sp : (List<StringPair>) objList)
                            ll.add(sp.first);

                        ret = encodeStringList(ll);
                    }
                }
            }
            else
            {
                // With assertions disabled, execution continues and null is returned.
                assert false;
            }
        }
        return ret;
    }

    public static byte[] encodeLong(long val)
    {
        return PacketDecoder.toBytes(val);
    }

    public static byte[] encodeBoolean(boolean val)
    {
        // true becomes the single byte 1, false the single byte 0.
        int temp = 0;
        if (val)
            temp = 1;
        return new byte[]
                { (byte) temp };
    }

    public static byte[] encodeString(String val)
    {
        byte[] valBytes = PacketDecoder.toBytes(val);
        // The prefix is the byte count of valBytes, not the character count of val.
        byte[] lenBytes = PacketDecoder.toBytes(valBytes.length);
        byte[] ret = new byte[lenBytes.length + valBytes.length];

        System.arraycopy(lenBytes, 0, ret, 0, lenBytes.length);
        System.arraycopy(valBytes, 0, ret, lenBytes.length, valBytes.length);

        return ret;
    }

    public static byte[] encodeStringList(List val)
    {
        // size sums the encoded strings, each carrying its own prefix, so the outer prefix is a
        // byte total, not an element count. For two strings encoding to 7 and 9 bytes, size is 16
        // and the result is the prefix for 16 followed by those 16 bytes. An empty list gives only
        // the prefix for 0.
        int size = 0;
        List<byte[]> ret = new ArrayList<byte[]>();
        for (String s : (List<String>) val)
        {
            byte[] b = encodeString(s);
            ret.add(b);
            size = size + b.length;
        }

        byte[] lenBytes = PacketDecoder.toBytes(size);
        byte[] result = new byte[size + lenBytes.length];
        System.arraycopy(lenBytes, 0, result, 0, lenBytes.length);

        // ii starts just after the prefix and advances by each piece's length, laying the strings
        // down in list order.
        int ii = lenBytes.length;
        for (byte[] b : ret)
        {
            System.arraycopy(b, 0, result, ii, b.length);
            ii = ii + b.length;
        }
        return result;
    }

    public static byte[] encodeTrack(HostTrack track)
    {
        // Boxed bytes in a list let the length prefix be inserted at the front once the body size
        // is known.
        @SuppressWarnings("unchecked")
        final List<Byte> byteList = new ArrayList();
        byte[] tempByte = null;

        // Fields are appended in this fixed order without tags, so position alone identifies each
        // field; reordering or inserting one changes the byte layout.
        tempByte = encodeLong(track.trackKey);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeString(track.title);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeString(track.fileName);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeString(track.artist);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeString(track.album);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeString(track.genre);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeString(track.composer);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeLong(track.dateAdded);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeLong(track.dateModified);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeLong(track.bitRate);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeString(track.pathRemote);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeLong(track.sizeOnHost);
        for (byte a : tempByte)
            byteList.add(a);
        // Each flag adds exactly one byte, 1 or 0, through encodeBoolean.
        tempByte = encodeBoolean(track.isAudible);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeBoolean(track.isUnlocked);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeBoolean(track.isVideo);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeBoolean(track.isDrm);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeBoolean(track.isItlp);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeBoolean(track.isPodcast);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeBoolean(track.isFavorite);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeLong(track.playCount);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeLong(track.dateCreated);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeLong(track.dateReleased);
        for (byte a : tempByte)
            byteList.add(a);
        tempByte = encodeLong(track.lastPlayed);
        for (byte a : tempByte)
            byteList.add(a);

        // prefix the encoded length
        int ii = 0;
        // byteList.size() is measured before the prefix is added, so the prefix counts only the
        // body: a 120-byte body gets a prefix encoding 120, not counting the prefix's own bytes.
        tempByte = encodeLong(byteList.size());
        for (byte a : tempByte)
        {
            // Inserting at a growing index keeps the prefix bytes in their order; inserting each
            // at 0 would reverse them.
            byteList.add(ii, a);
            ii++;
        }

        // The final array is the prefix bytes followed by the body bytes.
        final byte[] result = new byte[byteList.size()];
        for (int x = 0; x < byteList.size(); x++)
            result[x] = byteList.get(x);

        return result;
    }

    private static byte[] encodePlaylist(Playlist val)
    {
        byte[] res = null;
        try
        {
            // A playlist travels as its JSON text in encodeString's length-prefixed form.
            res = encodeString(val.toJsonString());
        }
        catch (JSONException e)
        {
            // The exception is logged, not rethrown, so toBytes returns null for such a playlist.
            ErrorLogger.logException(e);
        }
        return res;
    }

}
