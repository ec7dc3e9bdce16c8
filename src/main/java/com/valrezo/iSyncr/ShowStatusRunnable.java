/*
 * UI-thread step of the no-hosts timeout, which shows the fragment's help message about hosts not
 * being found.
 */
package com.valrezo.iSyncr;

class ShowStatusRunnable implements Runnable {
    final ShowStatusTimerTask task;

    ShowStatusRunnable(ShowStatusTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.showStatusMessage();
    }
}
