/*
 * Background service that turns USB mass storage on through the hidden mount service whenever it
 * is started and storage is currently off. It reaches IMountService only by reflection. It looks
 * up the "mount" binder from ServiceManager, wraps it with the Stub class's asInterface, then
 * reads the current state and sets it. Any failure along the way is logged and the intent is
 * dropped.
 */
package com.valrezo.automount;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import com.valrezo.tools.Logger;

import java.lang.reflect.Method;

public class AutoMountService extends IntentService
{

    public AutoMountService()
    {
        // Names the worker thread; onHandleIntent runs on it, off the main thread.
        super("AutoMount");
    }

    @Override public IBinder onBind(Intent intent)
    {
        // Null means clients cannot bind; the service is only started.
        return null;
    }

    @Override protected void onHandleIntent(Intent intent)
    {
        try
        {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getDeclaredMethod("getService", String.class);
            // getService is static, so the target object passed to invoke is ignored; the same
            // holds for asInterface below.
            IBinder service = (IBinder) getService.invoke(serviceManager, "mount");

            Class<?> mountService = Class.forName("android.os.storage.IMountService");
            Class[] classes = mountService.getDeclaredClasses();

            Class<?> tempStub = null;

            // The last nested class whose name contains "Stub" is used
            for (Class<?> cl : classes)
            {
                String className = cl.getName();
                if (className != null)
                    if (className.contains("Stub"))
                        tempStub = cl;
            }

            if (tempStub != null)
            {
                Method asInterface = tempStub.getDeclaredMethod("asInterface", IBinder.class);
                Object mountServiceInstance = asInterface.invoke(tempStub, service);

                Method amIUms = mountService.getDeclaredMethod("isUsbMassStorageEnabled");
                boolean arg = (Boolean)amIUms.invoke(mountServiceInstance);
                // Writes only when storage is off, so repeated intents leave an already enabled
                // state alone.
                if (!arg)
                {
                    Method setUms = mountService.getDeclaredMethod("setUsbMassStorageEnabled", boolean.class);
                    setUms.invoke(mountServiceInstance, true);
                }
            }

        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }
}
