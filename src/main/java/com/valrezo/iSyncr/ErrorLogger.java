package com.valrezo.iSyncr;

import com.valrezo.tools.LogListener;
import com.valrezo.tools.Logger;

/**
 * Error log of the sync code, written through Logger. An instance is the LogListener form of
 * log(String).
 */
public class ErrorLogger implements LogListener {

    public static void log(String message) {
        Logger.logMessage(message);
    }

    public static void log(Exception e) {
        Logger.logException(e);
    }

    public static void logException(Throwable e) {
        Logger.logException(e);
    }

    public static void logError(Exception e) {
        Logger.logException(e);
    }

    public static void logMessage(String message) {
        Logger.logMessage(message);
    }

    public static void logWarning(String message) {
        Logger.logMessage(message);
    }

    @Override
    public void onLog(String message) {
        log(message);
    }
}
