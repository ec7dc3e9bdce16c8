/*
 * Reads exact byte counts from a connection's input stream, looping until the requested length has
 * arrived. A socket that is not connected, or a stream that ends early, becomes a CustomException.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.StringIds;

import java.io.IOException;
import java.io.InputStream;

class SocketReader {
	private InputStream input;
	final WifiConnection connection;

	SocketReader(WifiConnection connection, InputStream input) {
		this.connection = connection;
		this.input = input;
	}

	public byte[] readBytes(int timeoutFactor, int size) throws CustomException, IOException {
		byte[] buff = new byte[size];
		readFully(timeoutFactor, buff, size);
		return buff;
	}

	public void readInto(int timeoutFactor, byte[] buff) throws CustomException, IOException {
		readFully(timeoutFactor, buff, buff.length);
	}

	public void readInto(int timeoutFactor, byte[] buff, int size)
			throws CustomException, IOException {
		readFully(timeoutFactor, buff, size);
	}

	/**
	 * timeoutFactor is used only to fill the error messages. Each pass takes whatever read
	 * returns, e.g. a request for 10 bytes may arrive as reads of 4 and 6. The interrupt check
	 * after every read lets a cancelled sync stop mid-transfer, and a length above
	 * dataBuffer.length fails inside read with IndexOutOfBoundsException.
	 */
	private void readFully(int timeoutFactor, byte[] dataBuffer,
			int length) throws CustomException, IOException {

		if (connection.socket.isConnected() == false) {
			String err = String.format(connection.context.getString(StringIds.notConnected),
					timeoutFactor);
			throw new CustomException(err, 5, 1);
		}

		if (length < 0) throw new IndexOutOfBoundsException();
		int offeset = 0;
		while (offeset < length) {
			int readLength = input.read(dataBuffer, offeset, length - offeset);
			if ( readLength == -1) {
				String err = String.format(connection.context
						.getString(StringIds.connectionLost), timeoutFactor);
				throw new CustomException(err, 6, 1);
			}
			offeset += readLength;
			SyncFileUtils.checkInterrupted(connection.context);
		}
	}
}
