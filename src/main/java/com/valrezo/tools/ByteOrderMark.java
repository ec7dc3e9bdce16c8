/*
 * Lists each recognised byte order mark with its leading bytes, NONE having none.
 */
package com.valrezo.tools;

/**
 * The byte order marks BomInputStream recognises, with their bytes.
 */
public enum ByteOrderMark {
    NONE(new byte[] {}),
    UTF_8(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}),
    UTF_16LE(new byte[] {(byte) 0xFF, (byte) 0xFE}),
    UTF_16BE(new byte[] {(byte) 0xFE, (byte) 0xFF}),
    /**
     * Its first two bytes equal UTF_16LE's, so telling them apart takes trying the four-byte mark
     * before the two-byte one.
     */
    UTF_32LE(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00}),
    UTF_32BE(new byte[] {(byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF});

    final byte[] mBytes;

    ByteOrderMark(final byte[] bytes) {
        mBytes = bytes;
    }
}
