/*
 * Reads and writes the auto-mount on/off switch, choosing where it is stored by SDK level. On SDK
 * 8 and up it is the boolean preference "automountpref" in the default shared preferences, the
 * same key UMSReciever checks. Below 8 it is the auto-start flag on IMountService, reached by
 * reflection through getMountService. Both accessors log and swallow exceptions, so callers never
 * see a failure, and a failed read returns false.
 */
package com.valrezo.automount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import com.valrezo.tools.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AutoMountSettings
{
    /**
     * Parsed from the SDK string, e.g. "10" becomes 10.0f; the comparisons below use whole-number
     * thresholds.
     */
    public static final Float sdkLevel = Float.valueOf(android.os.Build.VERSION.SDK);
    public static final String model = android.os.Build.MODEL;
    public static final String device = android.os.Build.DEVICE;

    public static boolean isGingerbreadOrOlder()
    {
        // True for SDK 10 and below, e.g. 10 and 7; false from 11.
        return (sdkLevel <= 10.0f);
    }

    public static boolean isFroyoOrNewer()
    {
        // True from SDK 8; SDK 7 and lower take the reflection path.
        return (sdkLevel > 7.0f);
    }

    public static boolean isAutoMountEnabled(Context context)
    {
        boolean isEnabled = false;

        try
        {
            if (isFroyoOrNewer())
            {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                isEnabled = settings.getBoolean("automountpref", false);
            }
            else
            {
                Object mIMountService = getMountService();

                if (mIMountService != null)
                {
                    // Here the interface is looked up in android.os, unlike the android.os.storage
                    // class used by AutoMountService.
                    Class<?> serviceClass = Class.forName("android.os.IMountService");
                    Method getAutoStartUms = serviceClass.getDeclaredMethod("getAutoStartUms");
                    isEnabled = (Boolean) getAutoStartUms.invoke(mIMountService);
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return isEnabled;
    }

    public static void setAutoMountEnabled(Context context, boolean isEnabled)
    {
        try
        {
            if (!isFroyoOrNewer())
            {

                Object mIMountService = getMountService();

                if (mIMountService != null)
                {
                    Class<?> serviceClass = Class.forName("android.os.IMountService");
                    Method setAutoStartUms = serviceClass.getDeclaredMethod("setAutoStartUms", boolean.class);
                    setAutoStartUms.invoke(mIMountService, isEnabled);
                }
            }
            else
            {
                SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
                settings.putBoolean("automountpref", isEnabled);
                // commit writes synchronously, so a following isAutoMountEnabled call sees the new
                // value.
                settings.commit();
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Turns the "mount" binder from ServiceManager into an IMountService proxy via
     * Stub.asInterface; reflection errors propagate to the two callers, which log them.
     */
    private static Object getMountService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        Object mIMountService = null;

        Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
        Class<?> serviceClass = Class.forName("android.os.IMountService$Stub");
        Method getService = serviceManagerClass.getDeclaredMethod("getService", String.class);
        Object thisObject = getService.invoke(serviceManagerClass, "mount");

        Method asInterface = serviceClass.getDeclaredMethod("asInterface", IBinder.class);
        mIMountService = asInterface.invoke(serviceClass, thisObject);

        return mIMountService;
    }

}
