/*
 * Base service that puts itself in the foreground with a notification, choosing at creation
 * between startForeground/stopForeground and the setForeground(boolean) alternative, found by
 * reflection. onCreate must run first, since it fills the method fields and notification manager
 * the other methods use.
 */
package com.valrezo.tools.ServiceHelpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class NotificationService extends JRTIntentService {

    protected NotificationManager notificationManager;

    private static final Class[] STOP_FOREGROUND_SIGNATURE = new Class[]{
            boolean.class
    };
    private static final Class[] START_FOREGROUND_SIGNATURE = new Class[]{
            int.class, Notification.class
    };
    private static final Class[] BOOLEAN_SIGNATURE = new Class[]{
            boolean.class
    };

    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    private Method setForegroundMethod;
    /**
     * Argument arrays reused on every reflective call.
     */
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];
    private Object[] setForegroundArgs = new Object[1];

    public NotificationService(String tag) {
        super(tag, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Both lookups share one try, so either both methods are found or both fields end null;
        // the return leaves setForegroundMethod null.
        try {
            startForegroundMethod = getClass().getMethod("startForeground", START_FOREGROUND_SIGNATURE);
            stopForegroundMethod = getClass().getMethod("stopForeground", STOP_FOREGROUND_SIGNATURE);
            return;
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            startForegroundMethod = stopForegroundMethod = null;
        }
        try {
            setForegroundMethod = getClass().getMethod("setForeground", BOOLEAN_SIGNATURE);
            return;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }

    @Override
    public void onDestroy() {
        // Errors from subclass cleanup are dropped so super.onDestroy still runs.
        try {
            releaseResources();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    /**
     * Failures of the reflective call are discarded; callers get no result or error.
     */
    void invokeSafely(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public void notifyForeground(int id, Notification n) {
        if (startForegroundMethod != null) {
            startForegroundArgs[0] = id;
            startForegroundArgs[1] = n;
            invokeSafely(startForegroundMethod, startForegroundArgs);
        } else {
            setForegroundArgs[0] = Boolean.TRUE;
            invokeSafely(setForegroundMethod, setForegroundArgs);

            notificationManager.notify(id, n);
        }
    }

    protected abstract void releaseResources();

    public void removeForegroundNotification(int id) {
        // Passing true to stopForeground also removes the notification; the fallback cancels it
        // explicitly.
        if (stopForegroundMethod != null) {
            stopForegroundArgs[0] = Boolean.TRUE;
            invokeSafely(stopForegroundMethod, stopForegroundArgs);
        } else {
            notificationManager.cancel(id);
            setForegroundArgs[0] = Boolean.FALSE;
            invokeSafely(setForegroundMethod, setForegroundArgs);
        }
    }
}
