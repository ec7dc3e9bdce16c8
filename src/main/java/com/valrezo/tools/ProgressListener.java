/*
 * Logs lines to <name>.log in the app's files directory by sending numbered messages to one
 * CacheMessageHandler, which receives them in send order: start sends 0 then 2, append and
 * updateStatus send 1 with the line, close sends 2. startCache truncates the file; updateCache
 * appends one flushed line.
 */
package com.valrezo.tools;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes a named log file (the sync log) line by line on its own worker thread.
 */
public class ProgressListener {
	private final Context context;
	private final CacheMessageHandler handler;
	Writer cacheWriter;
	Integer cacheEntries;
	String cacheName;

	public ProgressListener(Context context, String name) {
		this.context = context;
		this.cacheName = name;
		this.handler = new CacheMessageHandler(this);
	}

	public static File getLogFile(Context context, String name) {
		return new File(context.getFilesDir(), name + ".log");
	}

	/**
	 * Empties the log and ends this instance's worker thread.
	 */
	public void start() {
		handler.sendEmptyMessage(0);
		handler.sendEmptyMessage(2);
	}

	public void append(String line) {
		handler.obtainMessage(1, line).sendToTarget();
	}

	public void updateStatus(String line) {
		append(line);
	}

	public void close() {
		handler.sendEmptyMessage(2);
	}

	void startCache() {
		try {
			// false truncates, so an earlier log of this name is lost.
			cacheWriter = new FileWriter(getLogFile(context, cacheName), false);
			cacheEntries = 0;
		} catch (IOException e) {
			Logger.logException(e);
		}
	}

	void updateCache(String line) {
		try {
			if (cacheWriter == null) {
				// Opened in append mode, so lines written without startCache keep the earlier
				// content.
				cacheWriter = new FileWriter(getLogFile(context, cacheName), true);
				cacheEntries = 0;
			}
			cacheWriter.write(line + "\n");
			// Flushing each line keeps the file complete even if the writer is never closed.
			cacheWriter.flush();
			cacheEntries++;
		} catch (IOException e) {
			Logger.logException(e);
		}
	}
}
