/*
 * Handler on the given looper that forwards each message to JRTIntentService.processMessage,
 * holding the service only weakly so a pending message does not keep it reachable.
 */
package com.valrezo.tools.ServiceHelpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrezo.tools.Logger;

import java.lang.ref.WeakReference;

class WeakServiceHandler extends Handler {
    WeakReference serviceRef;
    WeakServiceHandler(Looper looper, JRTIntentService service) {
        super(looper);
        serviceRef = new WeakReference(service);
    }

    @Override
    public void handleMessage(Message msg) {
        JRTIntentService service = (JRTIntentService) serviceRef.get();
        try {
            // The service may be null here once collected; any throwable is logged.
            JRTIntentService.processMessage(service, msg);
        } catch (Throwable e) {
            if (e != null) {
                Logger.logException(e);
            }
        }
    }
}
