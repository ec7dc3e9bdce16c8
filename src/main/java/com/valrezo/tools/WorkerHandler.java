/*
 * Base for classes that handle messages on their own named background thread. The constructor
 * starts a LooperThread, which blocks until its looper exists, and binds a WeakHandler to that
 * looper. Subclasses implement handleMessage, and quitThread stops the loop.
 */
package com.valrezo.tools;

import android.os.Handler;
import android.os.Message;

public abstract class WorkerHandler {
	private Handler handler;
	private LooperThread looperThread;

	public WorkerHandler(String name) {
		looperThread = new LooperThread(name);
		handler = new WeakHandler(looperThread.getLooper(), this);
	}

	public abstract void handleMessage(Message msg);

	public Message obtainMessage(int what, Object obj) {
		return handler.obtainMessage(what, obj);
	}

	public void sendEmptyMessage(int what) {
		handler.obtainMessage(what).sendToTarget();
	}

	public void removeMessages(int what) {
		handler.removeMessages(what);
	}

	public void sendMessageToFront(Message msg) {
		handler.sendMessageAtFrontOfQueue(msg);
	}

	public void quitThread() {
		looperThread.quitLooper();
	}
}
