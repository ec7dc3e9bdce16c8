/*
 * Performs one blocking write on the owner's output stream in its own thread. Interrupting the
 * thread closes that stream to break a stuck write and leaves an error in the owner for it to
 * throw.
 */
package com.valrezo.iSyncr.WiFi;

import java.io.IOException;
import java.io.InterruptedIOException;

public class SocketWriter extends java.lang.Thread
{
	private final byte[] data;
	private final int length;
	private final int offset;
	final WifiConnection owner;

	public SocketWriter(WifiConnection owner, byte[] data, int offset, int length) {
		super();
		this.owner = owner;
		owner.error = null;
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	public void interrupt() {
		super.interrupt();
		try {
			if (owner.error == null) {
				owner.error = new InterruptedIOException("Ensuring Interrupt");
			}
			owner.output.close();
		} catch (IOException ioe) {
		}
	}

	public void run() {
		try {
			owner.output.write(this.data, this.offset, this.length);
		} catch (Exception e) {
			// A failure caused by interrupt closing the stream is not recorded, so it does not
			// overwrite the error that interrupt already set.
			if (!isInterrupted()) {
				owner.error = e;
			}
		}
	}
}
