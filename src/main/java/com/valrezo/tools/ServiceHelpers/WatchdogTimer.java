/*
 * Delayed watchdog that posts its task on the service's handler three seconds out and, when it
 * runs, sends the service's helper handler a message marked as a tick.
 */
package com.valrezo.tools.ServiceHelpers;

import android.os.Message;

class WatchdogTimer {
    final JRTIntentService service;
    WatchdogTask task;

    WatchdogTimer(JRTIntentService service) {
        this.service = service;

        task = new WatchdogTask(this);
    }

    /**
     * Cancelling first keeps at most one tick pending; each schedule fires once.
     */
    public final void reschedule() {
        cancel();
        schedule();
    }

    public final void schedule() {
        ((JRTIntentService) service).handler.postDelayed(task, 3000L);
    }

    public final void cancel() {
        ((JRTIntentService) service).handler.removeCallbacks(task);
    }

    final void sendTick() {
        if (service.helperHandler != null) {
            Message msg = service.helperHandler.obtainMessage();
            if (msg != null) {
                // arg2 == 1 marks a watchdog tick
                msg.arg2 = 1;
                try {
                    service.helperHandler.sendMessage(msg);
                } catch (Throwable e) {
                    JRTIntentService.processMessage(service, msg);
                }
            }
        }
    }
}
