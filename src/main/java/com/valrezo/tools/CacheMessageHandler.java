package com.valrezo.tools;

import android.os.Message;

import java.io.IOException;

/**
 * Listens for messages and then processes them on a separate background queue.
 */
class CacheMessageHandler extends WorkerHandler {
	final ProgressListener session;

	public CacheMessageHandler(ProgressListener session) {
		super("lou");
		this.session = session;
	}

	/**
	 * Depending on the command that was sent to us in the message, take some
	 * action on the session: 0 starts, 1 passes a string, 2 closes and stops
	 * the background thread.
	 */
	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored.
		switch (msg.what) {
		case 0:
			session.startCache();
			break;
		case 1:
			// The obj of this message must be a String.
			session.updateCache((String) msg.obj);
			break;
		case 2:
			// The fields are cleared only if close succeeds. The worker thread quits in every
			// case.
			try {
				if (session.cacheWriter != null)
					session.cacheWriter.close();
				session.cacheEntries = null;
				session.cacheWriter = null;
				session.cacheName = null;
			} catch (IOException e) {
			} finally {
				quitThread();
			}
			break;
		}
	}
}
