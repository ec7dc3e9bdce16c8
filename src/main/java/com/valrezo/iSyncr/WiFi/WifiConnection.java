/*
 * Wraps a TCP socket to a sync host: it sends one-byte commands, serialized objects and raw bytes,
 * and reads exact byte counts through a SocketReader. Each write runs on a new SocketWriter thread
 * that the caller joins, so an interrupted caller can abort a blocked write. The writer reports
 * failures through the shared error field, and readCommand checks each reply against the expected
 * command.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;

import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.iSyncr.StringIds;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;

public class WifiConnection {
	Context context;
	Socket socket;
	OutputStream output;
	private SocketReader reader;
	ExecutorService executor = Executors.newFixedThreadPool(1);
	private final int readTimeout = 10000;
	private final int connectTimeout = 3000;

	String host = null;
	int port = 0;

	/**
	 * Set by SocketWriter, cleared when each writer is constructed, and rethrown by writeBytes
	 * after the join.
	 */
	Exception error;

	// Caches
	private byte[] commandBuffer = new byte[1];

	WifiConnection(Context ctxt, String h, int p, int bufferSize,
			boolean connect_only) throws IOException {
		context = ctxt;
		host = h;
		port = p;
		// Both paths set the same 10 second read timeout; connect_only only shortens the connect
		// wait from 10 to 3 seconds.
		if (connect_only)
			connectWithConnectTimeout(bufferSize);
		else
			connectWithReadTimeout(bufferSize);

	}

	public void connectWithConnectTimeout(int bufferSize) throws IOException {
		socket = new Socket();
		SocketAddress sockaddr = new InetSocketAddress(host, port);
		socket.setReceiveBufferSize(bufferSize);
		socket.connect(sockaddr, connectTimeout);
		// A failed or timed-out connect throws before this point, leaving reader and output null.
		if (socket.isConnected()) {
			socket.setSoTimeout(readTimeout);
			reader = new SocketReader(this, socket.getInputStream());
			output = socket.getOutputStream();
		}
	}

	public void connectWithReadTimeout(int bufferSize) throws IOException {
		socket = new Socket();
		SocketAddress sockaddr = new InetSocketAddress(host, port);
		socket.setReceiveBufferSize(bufferSize);
		socket.connect(sockaddr, readTimeout);
		if (socket.isConnected()) {
			socket.setSoTimeout(readTimeout);
			reader = new SocketReader(this, socket.getInputStream());
			output = socket.getOutputStream();
		}
	}

	public void setReadTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}

	public void sendCommand(Commands command) {
		byte[] buff = new byte[1];
		// Each command is sent as its enum ordinal, so both ends must keep the same Commands
		// order.
		buff[0] = (byte) command.ordinal();
		writeBytes(buff, 0, 1);
	}

	public void sendObject(Object obj) {
		if (obj != null) {
			byte[] buff = WifiSerializer.toBytes(obj);
			if (buff != null)
				writeBytes(buff, 0, buff.length);
		}
	}

	public void sendBytes(byte[] data, int size) {
		writeBytes(data, 0, size);
	}

	@SneakyThrows
	private void writeBytes(byte[] data, int offset, int size) {
		SyncFileUtils.checkInterrupted(context);

		Thread writer = new SocketWriter(this, data, offset, size);

		try {
			writer.start();
			// join blocks until the write ends. If the caller is interrupted meanwhile, the writer
			// is interrupted, which closes the stream; the caller's interrupt flag is then
			// restored and InterruptedException is rethrown unchecked through SneakyThrows.
			writer.join();
		} catch (InterruptedException ie) {
			writer.interrupt();
			Thread.currentThread().interrupt();
			throw ie;
		}
		if (this.error != null) {
			throw this.error;
		}
	}

	public byte[] readBytes(int timeoutFactor, int dataLen)
			throws CustomException, IOException {

		return reader.readBytes(timeoutFactor, dataLen);
	}

	public void readInto(int timeoutFactor, byte[] buffer) throws CustomException,
			IOException {
		reader.readInto(timeoutFactor, buffer);
	}

	public void readInto(int timeoutFactor, byte[] buffer, int dataLen)
			throws CustomException, IOException {
		reader.readInto(timeoutFactor, buffer, dataLen);
	}

	public Commands readCommand(int timeoutFactor, Commands expected)
			throws CustomException, IOException {
		Commands c;
		readInto(timeoutFactor, commandBuffer);
		byte commandByte = commandBuffer[0];
		// The byte is signed, so wire values 128 to 255 arrive negative and are rejected like
		// values past the enum, e.g. 0xFF reads as -1.
		if (commandByte < 0 || commandByte >= Commands.values().length) {
			ErrorLogger.log("Returned command value = " + commandByte);
			throw new CustomException(
					context.getString(StringIds.unexpectedResponse), 9,
					1);

		}
		c = Commands.values()[commandByte];
		if (c == expected)
			return c;

		// An iTunes error reply and a password request get distinct codes, 7 and 8, instead of the
		// generic 9.
		if (c == Commands.ITunesException)
			throw new CustomException(
					context.getString(StringIds.itunesError),
					7, 2);
		if (c == Commands.ReceivePassword)
			throw new CustomException(context.getString(StringIds.passwordRequired),
					8, 3);

		ErrorLogger
				.log("Unwanted command value = " + c.toString() + " expected "
						+ expected);
		throw new CustomException(context.getString(StringIds.unexpectedResponse),
				9, 1);
	}

	public boolean isConnected() {
		return socket.isConnected();
	}

	@SneakyThrows
	public void close() {
		socket.close();
	}
}
