/*
 * Checks that a USB mass-storage broadcast starts no service while automount is off and, once it
 * is enabled, starts AutoMountService with its own action. A Phone is then run and shut down, and
 * exactly one log entry under the app's tag must mention IMountService. Logging is switched on for
 * the test body and off again afterwards.
 */
package com.valrezo.automount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valrezo.mediaWidget.Phone;
import com.valrezo.tools.Logger;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AutoMountTest {

    /** Job 7: with automount on, USB mass storage starts AutoMountService; the mount call fails here and is logged. */
    @Test
    public void umsBroadcastStartsAutoMount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logger.enableLogging();
        try {
            umsBroadcast(app);
        } finally {
            // Resetting the static flag in finally keeps later tests in the same JVM from
            // inheriting enabled logging, even when an assertion fails.
            ReflectionHelpers.setStaticField(Logger.class, "enabled", false);
        }
    }

    void umsBroadcast(Application app) throws Exception {
        app.sendBroadcast(new Intent("android.intent.action.UMS_CONNECTED"));
        // Robolectric delivers broadcasts on the main looper, so idling runs the receivers before
        // the started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService also removes the entry it returns, so the later peek can only see
        // starts made after automount is enabled.
        assertNull(shadowOf(app).getNextStartedService());

        AutoMountSettings.setAutoMountEnabled(app, true);
        app.sendBroadcast(new Intent("android.intent.action.UMS_CONNECTED"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).peekNextStartedService();
        assertEquals("com.valrezo.automount.incoming", start.getAction());
        assertEquals(AutoMountService.class.getName(), start.getComponent().getClassName());
        Phone phone = new Phone();
        phone.run();
        phone.shutdown();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("iSyncr");
        // Every entry under that tag is counted, so any other log line written during the test
        // breaks this check.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("IMountService"));
    }
}
