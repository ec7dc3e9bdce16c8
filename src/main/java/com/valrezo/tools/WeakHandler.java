/*
 * Relays each message on its looper to a WorkerHandler held by weak reference. Any exception,
 * including the NullPointerException once the owner is collected, goes to Logger.logException.
 */
package com.valrezo.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakHandler extends Handler {
	WeakReference ownerRef;

	WeakHandler(Looper looper, WorkerHandler ow) {
		super(looper);
		this.ownerRef = new WeakReference(ow);
	}

	@Override
	public void handleMessage(Message msg) {
		WorkerHandler owner = (WorkerHandler) this.ownerRef.get();
		try {
			owner.handleMessage(msg);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
