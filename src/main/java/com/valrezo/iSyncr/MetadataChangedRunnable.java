/*
 * Asks the MusicInterpretationService component in the app's own package to handle a
 * metadata-changed event stamped with the given time. The intent is sent when the runnable runs,
 * not when it is built.
 */
package com.valrezo.iSyncr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

class MetadataChangedRunnable implements Runnable {
	final MediaScanner scanner;
	Context context = null;
	long time;

	MetadataChangedRunnable(MediaScanner s, Context ctx, long lTime) {
		scanner = s;
		context = ctx;
		time = lTime;
	}

	public void run() {
		// Any failure while building or starting the service intent, such as a null context, is
		// dropped, so the runnable never throws.
		try {
			Intent i = new Intent("com.valrezo.MusicMonitor2.incoming");
			i.setComponent(new ComponentName(context.getPackageName(), "com.valrezo.MusicMonitor2.MusicInterpretationService"));
			i.putExtra("systemTime", time);
			i.putExtra("com.valrezo.broadcast_action", "com.android.music.metachanged");
			context.startService(i);
		} catch (Exception e) {
		}
	}
}
