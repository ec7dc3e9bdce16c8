/*
 * Turns longs and strings into byte arrays and reads them back, from a whole array or from an
 * offset. The readers are aliases: decodeLong(data) and readLong both reach decodeLong(data,
 * offset), and decodeString and decode both reach readString, so a change there covers all of
 * them.
 */
package com.valrezo.iSyncr.WiFi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Byte codec of the WiFi link: numbers are 8 bytes little-endian, strings UTF-8.
 */
public final class PacketDecoder {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    // Also takes int lengths, which go out as 8 bytes like every other number.
    public static byte[] toBytes(long val) {
        // For example 1 becomes 01 00 00 00 00 00 00 00, lowest byte first.
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(val).array();
    }

    public static byte[] toBytes(String val) {
        return val.getBytes(UTF8);
    }

    public static long decodeLong(byte[] data) {
        return decodeLong(data, 0);
    }

    public static long decodeLong(byte[] data, int offset) {
        // Reads exactly the 8 bytes from offset on; if fewer remain, wrap throws
        // IndexOutOfBoundsException.
        return ByteBuffer.wrap(data, offset, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    public static long readLong(byte[] data, int position) {
        return decodeLong(data, position);
    }

    public static boolean readBoolean(byte[] data, int position) {
        // A flag takes one byte, and any nonzero byte reads as true.
        return data[position] != 0;
    }

    public static String decodeString(byte[] data) throws CharacterCodingException {
        return readString(data, 0, data.length);
    }

    public static String decode(byte[] data, int offset, int length) throws CharacterCodingException {
        return readString(data, offset, length);
    }

    public static String readString(byte[] data, int position, int length) throws CharacterCodingException {
        // A fresh decoder reports malformed input, so bad UTF-8 throws CharacterCodingException
        // instead of becoming replacement characters.
        return UTF8.newDecoder().decode(ByteBuffer.wrap(data, position, length)).toString();
    }
}
