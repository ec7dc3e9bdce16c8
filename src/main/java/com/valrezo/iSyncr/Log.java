/*
 * Both members forward straight to Logger, exceptions to logException and messages to logMessage,
 * with no filtering.
 */
package com.valrezo.iSyncr;

import com.valrezo.tools.LogListener;
import com.valrezo.tools.Logger;

/**
 * LogListener that writes through Logger.
 */
public class Log implements LogListener {

    public static void error(Throwable e) {
        Logger.logException(e);
    }

    @Override
    public void onLog(String message) {
        Logger.logMessage(message);
    }
}
