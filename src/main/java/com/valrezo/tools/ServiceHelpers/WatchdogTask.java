/*
 * Runnable posted by WatchdogTimer that fires one tick through the timer's sendTick.
 */
package com.valrezo.tools.ServiceHelpers;

class WatchdogTask implements Runnable {
    final WatchdogTimer timer;

    WatchdogTask(WatchdogTimer timer) {
        this.timer=timer;
    }

    @Override
    public void run() {
        timer.sendTick();
    }
}
