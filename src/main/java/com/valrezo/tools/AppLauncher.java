/*
 * Static helpers that check whether another package is present, build a launcher intent for it and
 * start it, and query the Wi-Fi hotspot state by reflection. Launching goes launchApp →
 * launchAppWithFlags → createLaunchIntent → getLaunchIntent. Any exception on that path is caught
 * and dropped in launchAppWithFlags, so a package that cannot be launched simply does nothing.
 */
package com.valrezo.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class AppLauncher {
    /**
     * With checkForSystemApp true, a true result means "signed with the same certificate as this
     * app", not merely installed, and a mismatch or any exception gives false. Otherwise presence
     * is tested by looking up the package's ApplicationInfo.
     */
    public static boolean isAppInstalled(Context context, String target, boolean checkForSystemApp) {
        if (checkForSystemApp) {
            try {
                // Signed with the same key as this app?
                int signatureMatchResult = context.getPackageManager().checkSignatures(
                        context.getPackageName(), target);
                return (signatureMatchResult == PackageManager.SIGNATURE_MATCH);
            } catch (Exception e) {
                // e.g. a security problem
                return false;
            }
        } else {
            try {
                context.getPackageManager().getApplicationInfo(target, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }

        }
        return true;
    }
 
    public static void launchApp(final Context context, final String packageName) {
        launchAppWithFlags(context, packageName, 0);
    }
    
    public static Intent createLaunchIntent(final Context context, final String packageName, int flags) {
        Intent intent = getLaunchIntent(context, packageName);
        intent.addFlags(flags);
        return intent;
    }
    
    public static void launchAppWithFlags(final Context context, final String packageName, int flags) {
        try {
            final Intent intent = createLaunchIntent(context, packageName, flags);
            context.startActivity(intent);
        } catch (Exception exc) {
        }
    }

    public static Intent getLaunchIntent(final Context context, final String packageName) {
        final Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(
                packageName);
        // A fresh intent keeps only the launcher's action and component and is then pinned to
        // MAIN/LAUNCHER, so extras and flags of the system-built intent are not carried over.
        final Intent intent = new Intent(launcherIntent.getAction());
        intent.setComponent(launcherIntent.getComponent());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    public static boolean isWifiApEnabled(final WifiManager wifiManager) {
        // The method is found by name among those declared on the runtime class and invoked
        // reflectively. If no such method exists or the call throws, the loop finishes and false
        // is returned.
        for (Method method : wifiManager.getClass().getDeclaredMethods()) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    return (Boolean) method.invoke(wifiManager);
                } catch (Exception e) {
                }
            }
        }
        return false;
    }
}
