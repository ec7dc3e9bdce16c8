/*
 * Runs on the UI thread: it sets the loaded log text, then queues a scroll to its end.
 */
package com.valrezo.iSyncr;

class LogTextUpdater
    implements Runnable
{

    LogTextUpdater(LogLoader logloader, String s)
    {
        loader = logloader;
        text = s;
    }

    public void run() {
        loader.fragment.logView.setText(text);
        loader.fragment.scrollToBottom();
    }

    final LogLoader loader;
    final String text;
}
