/*
 * Wraps an output stream together with a source and a destination path. Writes go straight to the
 * stream. closeAndMoveFile flushes and closes the stream, then, on API level 11 or higher, moves
 * the file from srcPath to dstPath. FileUtils.openOutput builds these and may point the stream at
 * a cache file while recording the real target as dstPath.
 */
package com.valrezo.tools;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileOutput {
    public final static Float SDK_VERSION = Float.valueOf(Build.VERSION.SDK);
 
    OutputStream stream = null;
    Context context = null;
    String srcPath = null;
    String dstPath = null;

    public FileOutput(Context context, OutputStream stream, String srcPath, String dstPath) {
        this.stream = stream;
        this.context = context;
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    public void writeString(String msg) throws IOException {
        this.stream.write(msg.getBytes());        
    }
    
    public void writeBytes(byte[] data, int ind, int len) throws IOException {
        this.stream.write(data, ind, len);        
    }
    
    public void flushStream() throws IOException {
        this.stream.flush();
    }
    
    public void closeAndMoveFile() throws IOException {
        this.stream.flush();
        this.stream.close();
        // The stream is nulled after closing, so a later write, flush or close throws
        // NullPointerException. This must be the last call on the object.
        this.stream = null;
        if (SDK_VERSION >= 11.0f) {
            FileUtils.moveFileSimple(context, new File(srcPath), new File(dstPath));        
        }
    }
    
    public OutputStream getStream() {
        return this.stream;
    }
}
