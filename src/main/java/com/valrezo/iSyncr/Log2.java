/*
 * Gives several names to the same two Logger calls. Every String method goes to logMessage and
 * every exception method goes to logException.
 */
package com.valrezo.iSyncr;

import com.valrezo.tools.LogListener;
import com.valrezo.tools.Logger;

/**
 * App log written through Logger. An instance is the LogListener form of log(String).
 */
public class Log2 implements LogListener {

    public static void log(String message) {
        Logger.logMessage(message);
    }

    /**
     * debug, info and the warning and error variants add no level or tag, so the Logger output
     * cannot tell them apart.
     */
    public static void debug(String message) {
        Logger.logMessage(message);
    }

    public static void info(String message) {
        Logger.logMessage(message);
    }

    public static void logInfo(String message) {
        Logger.logMessage(message);
    }

    public static void logWarning(String message) {
        Logger.logMessage(message);
    }

    public static void logError(String message) {
        Logger.logMessage(message);
    }

    /**
     * The logError overloads differ only by argument type; passing a bare null does not compile,
     * because both overloads match.
     */
    public static void logError(Exception e) {
        Logger.logException(e);
    }

    public static void logException(Throwable e) {
        Logger.logException(e);
    }

    @Override
    public void onLog(String message) {
        log(message);
    }
}
