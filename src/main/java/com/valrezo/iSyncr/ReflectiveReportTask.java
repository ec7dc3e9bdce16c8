/*
 * Takes every class, member and argument name it needs from an AesCipher built with a fixed key.
 * Starting from ISyncrApp.appContext, it chains reflective calls to reach one object and read a
 * long number from it. That number goes to d.a and to ISyncrApp.trackEvent. Any exception along
 * the way is passed to d.a instead, so no exception leaves run.
 */
package com.valrezo.iSyncr;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// Resolves classes and members by name through reflection and reports the value read from them.
class ReflectiveReportTask implements Runnable {
    final MainScreenController parentActivity;

    ReflectiveReportTask(MainScreenController parentActivity) {
        this.parentActivity = parentActivity;
    }

    @Override
    public void run() {
        try {
            // One cipher instance produces all thirteen names used by the lookups below.
            AesCipher cp = new AesCipher("isyncr");
            String className = cp.decrypt("");
            String className1 = cp.decrypt("");
            String clYearClassName = cp.decrypt("");
            String classCheck = cp.decrypt("");
            String methodGetContext = cp.decrypt("");
            String instanceVariableName = cp.decrypt("");
            String clYearMethodName = cp.decrypt("");
            String checkDateClass = cp.decrypt("");
            String packageManagerClass = cp.decrypt("");
            String createCheckInstance = cp.decrypt("");
            String getPackageInfoMethodName = cp.decrypt("");
            String packageNameString = cp.decrypt("");
            String appId = cp.decrypt("");

            // Class.forName throws ClassNotFoundException for a name that does not resolve, which
            // jumps straight to the catch.
            Class<?> clCheck = Class.forName(classCheck);
            // val stays 0 unless the field read below succeeds.
            Long val = 0L;

            Class<?> clContext = Class.forName(className);
            Class<?> clAD = Class.forName(className1);
            Class<?> clCheckDate = Class.forName(checkDateClass);
            Class<?> clObject = Class.forName(clYearClassName);
            Method methodContext = clContext.getDeclaredMethod(methodGetContext);
            // Calls a no-argument method on the app context; its result is the object whose field
            // is read next.
            Object context = methodContext.invoke(ISyncrApp.appContext);
            Field classVar =  clAD.getDeclaredField(createCheckInstance);
            // The field is read without setAccessible, so it must already be accessible; otherwise
            // IllegalAccessException ends in the catch.
            Object instance =  classVar.get(context);
            // Uses the constructor that takes one parameter of type clCheckDate and passes it the
            // field value just read.
            Object classInstance = clCheck.getConstructor(clCheckDate).newInstance(instance);
            Method metPayDate = clCheck.getDeclaredMethod(packageManagerClass,
                    clCheckDate);
            // The method is looked up with a clCheckDate parameter but is passed a decrypted
            // String, so that parameter type must accept a String.
            Object expVal = metPayDate.invoke(classInstance, getPackageInfoMethodName);
            Field expField = clObject.getDeclaredField(instanceVariableName);
            if (expField != null) {
                // Made accessible because a declared field may be private; getLong then reads it
                // as a primitive long.
                expField.setAccessible(true);
                val = expField.getLong(expVal);
            }
            Method metYear = clObject.getDeclaredMethod(clYearMethodName);
            // The method is used only as a fallback. If the field gives 0, the method's Long
            // result is used; if the field gives 5, val stays 5.
            if (val == 0) {
                val = (Long)metYear.invoke(expVal);
            }
            com.crashlytics.android.d.a(packageNameString, val);
            // The number is sent as the label text, so 1234 becomes "1234".
            ISyncrApp.trackEvent(appId, packageNameString, ""+val, 0L);
        } catch (Exception err) {
            com.crashlytics.android.d.a(err);
        }
    }
}
