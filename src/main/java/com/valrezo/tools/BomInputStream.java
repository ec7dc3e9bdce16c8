/*
 * Detects a Unicode byte-order mark at the start of a wrapped stream without consuming it. The
 * constructor peeks up to four bytes, classifies them and pushes them back. All reads then pass
 * straight through to the pushback stream, so by default the mark stays in the data. Calling
 * skipBom once, before any read, drops exactly the detected mark's length. The detected kind is
 * fixed at construction.
 */
package com.valrezo.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Wrap an interior input stream to parse out the BOM, if any.
 * 
 */
public class BomInputStream extends InputStream {

    /**
     * A pushback capacity of 4 matches the longest mark checked, so every peeked byte can be
     * unread.
     */
    private final PushbackInputStream in;
    private final ByteOrderMark bomType;
    private boolean closed = false;

    public BomInputStream(final InputStream is) throws IOException {
        if (is == null) {
            throw new NullPointerException("invalid input stream: null is not allowed");
        }

        // 4 bytes at most
        in = new PushbackInputStream(is, 4);

        final byte[] bytes = new byte[4];

        // A single read may return fewer than four bytes; the switch treats that count as the
        // available length, and -1 or 0 falls to NONE.
        final int read = in.read(bytes);

        switch (read) {
            // Longer marks are tested first because the UTF-32LE mark FF FE 00 00 begins with the
            // UTF-16LE mark FF FE. For example, FF FE 00 00 yields UTF_32LE, while FF FE 41 00
            // falls through to case 2 and yields UTF_16LE.
            case 4:
                if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE && bytes[2] == (byte) 0x00
                        && bytes[3] == (byte) 0x00) {
                    bomType = ByteOrderMark.UTF_32LE;
                    break;
                }
                if (bytes[0] == (byte) 0x00 && bytes[1] == (byte) 0x00
                        && bytes[2] == (byte) 0xFE && bytes[3] == (byte) 0xFF) {
                    bomType = ByteOrderMark.UTF_32BE;
                    break;
                }
                // fall through to the shorter marks
            case 3:
                if (bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
                    bomType = ByteOrderMark.UTF_8;
                    break;
                }
                // fall through
            case 2:
                if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE) {
                    bomType = ByteOrderMark.UTF_16LE;
                    break;
                }
                if (bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) {
                    bomType = ByteOrderMark.UTF_16BE;
                    break;
                }
                // fall through
            default:
                bomType = ByteOrderMark.NONE;
                break;
        }

        // Unread the bytes we consumed and not used
        if (read > 0) {
            // Pushing back every byte read returns the stream to position zero, so a caller that
            // never calls skipBom sees the mark itself.
            in.unread(bytes, 0, read);
        }

    }

    /**
     * The closed flag only records that the skip has run, which makes repeat calls no-ops; nothing
     * is closed. This must be called before any read, otherwise it skips real data rather than the
     * mark.
     */
    public final synchronized BomInputStream skipBom() throws IOException {
        if (!closed) {

            // Skip a few bytes, which should be the BOM bytes length, if any
            in.skip(bomType.mBytes.length);
            closed = true;
        }

        return this;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(final byte[] buf) throws IOException {
        return in.read(buf, 0, buf.length);
    }

    @Override
    public int read(final byte[] buf, final int off, final int len) throws IOException {
        return in.read(buf, off, len);
    }

    @Override
    public long skip(final long n) throws IOException {
        return in.skip(n);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public synchronized void mark(final int readlimit) {
        in.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        in.reset();
    }

    @Override
    public boolean markSupported() {
        return in.markSupported();
    }
}
