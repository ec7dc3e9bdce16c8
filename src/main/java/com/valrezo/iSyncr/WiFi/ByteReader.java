/*
 * Tracks a read offset over a byte array and decodes values in sequence through PacketDecoder,
 * moving the offset past each value it reads.
 */
package com.valrezo.iSyncr.WiFi;

import java.nio.charset.CharacterCodingException;

public class ByteReader {
    private byte[] data;
    int position;

    public ByteReader(byte[] bytes) {
        this.data = bytes;
        this.position = 0;
    }

    /**
     * Reads a long starting at the current position, then moves past its 8 bytes.
     */
    public Long readLong() {
        Long value = PacketDecoder.readLong(this.data, this.position);
        this.position += 8;
        return value;
    }

    public boolean readBoolean() {
        boolean value = PacketDecoder.readBoolean(this.data, this.position);
        this.position++;
        return value;
    }

    // Strings are stored as a length prefix followed by the encoded bytes.
    public String readString() throws CharacterCodingException {
        Long length = readLong();
        String value = PacketDecoder.readString(this.data, this.position, length.intValue());
        this.position = (int) (this.position + length.longValue());
        return value;
    }
}
