/*
 * Starts a background-priority thread running an Android Looper. The constructor blocks on the
 * lock until run has published that looper, so getLooper is non-null once construction returns.
 */
package com.valrezo.tools;

import android.os.Looper;

class LooperThread implements Runnable {
	private Looper looper;
	private final Object lock = new Object();

	LooperThread(String name) {
		new Thread(null, this, name).start();
		synchronized (this.lock) {
			// The condition is re-checked after each wake, and interrupts are swallowed, so the
			// constructor returns only after looper is set.
			while (this.looper == null) {
				try {
					this.lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public Looper getLooper() {
		return this.looper;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		synchronized (this.lock) {
			Looper.prepare();
			this.looper = Looper.myLooper();

			this.lock.notifyAll();
		}
		Looper.loop();
	}

	public void quitLooper() {
		this.looper.quit();
	}
}
