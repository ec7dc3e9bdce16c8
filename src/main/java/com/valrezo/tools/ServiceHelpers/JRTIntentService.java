package com.valrezo.tools.ServiceHelpers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

/**
 * Service that hands every start intent, in order, to one worker thread. After the last intent the
 * watchdog tick stops the service, unless it was promoted to run on past its intents.
 */
public abstract class JRTIntentService extends Service {
    private final String name;
    private final boolean wakeful;
    Handler handler;
    Handler helperHandler;
    private HandlerThread thread;
    private WatchdogTimer watchdog;
    private PowerManager.WakeLock wakeLock;
    private int lastStartId;
    private boolean promoted = false;

    public JRTIntentService(String name, boolean wakeful) {
        this.name = name;
        this.wakeful = wakeful;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler();
        helperHandler = new WeakServiceHandler(thread.getLooper(), this);
        watchdog = new WatchdogTimer(this);
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
        wakeLock.setReferenceCounted(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (requiresWakeLock(intent)) {
            wakeLock.acquire();
        }
        Message msg = helperHandler.obtainMessage();
        msg.obj = intent;
        msg.arg1 = startId;
        helperHandler.sendMessage(msg);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        watchdog.cancel();
        thread.quit();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread. A tick (arg2 == 1) comes after every intent queued before it.
     */
    static void processMessage(JRTIntentService service, Message msg) {
        if (service == null) {
            return;
        }
        if (msg.arg2 == 1) {
            if (!service.promoted) {
                service.stopSelf(service.lastStartId);
            }
            return;
        }
        service.lastStartId = msg.arg1;
        service.watchdog.reschedule();
        service.onHandleIntent((Intent) msg.obj);
    }

    /**
     * Subclasses override either hook: onHandleIntent, or handleIntent which it calls.
     */
    protected void onHandleIntent(Intent intent) {
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBindIntent(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return onUnbindIntent(intent);
    }

    public IBinder onBindIntent(Intent intent) {
        return null;
    }

    public boolean onUnbindIntent(Intent intent) {
        return false;
    }

    public boolean requiresWakeLock(Intent intent) {
        return wakeful;
    }

    /**
     * The service keeps running after the intent of startId; it ends through stopSelfSafely.
     */
    protected void promoteToForeground(int startId) {
        promoted = true;
    }

    /**
     * Keeps the CPU awake until the service is destroyed.
     */
    protected void enterForeground() {
        wakeLock.acquire();
    }

    /**
     * Delivers the intent to this service's own worker thread.
     */
    protected void startWithIntent(Intent intent) {
        intent.setClass(this, getClass());
        startService(intent);
    }

    protected void stopSelfSafely() {
        try {
            stopSelf();
        } catch (Exception e) {
        }
    }
}
