/*
 * Handler that takes an argument, computes a result in handleMessage and hands it back to an
 * activity. deliver either runs onResult and dispatch on the UI thread, or dispatches directly.
 * dispatch queues a message according to deliveryMode. handleMessage calls computeResult and, when
 * deliverResults is set, posts onResultPair to the UI thread. deliver and handleMessage return
 * early once the activity is finishing or quitThread has cleared it.
 */
package com.valrezo.tools;

import android.app.Activity;
import android.os.Message;

public abstract class TaskResultHandler extends WorkerHandler
{	
	public static final int POST = 0;
	public static final int POST_FRONT = 1;
	public static final int REPLACE = 2;

	private Activity activity;
	private boolean runOnUi;
	private boolean deliverResults;
	private int deliveryMode;

	public TaskResultHandler(String name, Activity activity, boolean runOnUi, boolean deliverResults, int deliveryMode) {
		super(name);

		this.activity = activity;
		this.runOnUi = runOnUi;
		this.deliverResults = deliverResults;
		this.deliveryMode = deliveryMode;
	}

	public void deliver(Object args) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		if (runOnUi) {
			activity.runOnUiThread(new ResultRunnable(this,args));
		} else {
			dispatch(args);
		}
	}

	final void dispatch(Object args) {
		Message message = obtainMessage(0, args);
		// An unknown deliveryMode matches no case, so the message is never sent. REPLACE first
		// removes every pending message with what 0, which covers all messages this class sends,
		// so only the newest argument gets computed.
		switch (deliveryMode) {
			case POST:
				message.sendToTarget();
				break;
			case POST_FRONT:
				sendMessageToFront(message);
				break;
			case REPLACE:
				removeMessages(0);
				message.sendToTarget();
				break;
		}
	}

	@Override
	public final void handleMessage(Message msg) {
		final Object args = msg.obj;

		// Don't try to work if the activity has been destroyed
		if (activity == null || activity.isFinishing()) {
			return;
		}

		final Object result = computeResult(args);

		// If the activity has been destroyed we can't try to deliver the results
		if (deliverResults && activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new PairResultRunnable(this,args, result));
        }
    }

	protected abstract Object computeResult(Object args);

	protected abstract void onResult(Object args);

	protected abstract void onResultPair(Object args, Object result);
	
	@Override
    public void quitThread() {
		super.quitThread();
		
		// Drop reference to activity so it can be gc'd
		activity = null;
	}
}
