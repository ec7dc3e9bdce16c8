/*
 * Drives the trial build's start-up gates through ActivityMain, using the MainScreenTest helpers
 * to start the activity, wait for a dialog and let the main thread settle. Before each test, setUp
 * registers the media provider stub, hosts the WiFi service and mounts external storage.
 * firstRunDaysAgo backdates the stored time the trial counts from, placing each test just inside
 * or just past the 7- and 14-day marks.
 */
package com.valrezo.iSyncr;

import static com.valrezo.iSyncr.MainScreenTest.alert;
import static com.valrezo.iSyncr.MainScreenTest.shown;
import static com.valrezo.iSyncr.MainScreenTest.nextStarted;
import static com.valrezo.iSyncr.MainScreenTest.settle;
import static com.valrezo.iSyncr.MainScreenTest.start;
import static com.valrezo.iSyncr.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.valrezo.tools.HashUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stub.media.MediaProviderStub;
import stub.phone.ServiceHost;

/** The trial build's checks: the trial prompt, 14-day expiry, the week check and the registration key, none of which is passed. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    /**
     * One day in milliseconds.
     */
    static final long DAY = 86400000L;
    Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaProviderStub.register();
        ServiceHost.register(com.valrezo.iSyncr.WiFi.ISyncrWiFiService.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    void firstRunDaysAgo(double days) {
        // Writes the current time minus the given days under lastplaydate2, keeping the fraction;
        // e.g. 14.1 days is 1218240000 ms back, just past the 14-day mark.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastplaydate2", System.currentTimeMillis() - (long) (days * DAY)).commit();
    }

    @Test
    public void afterFourteenDaysTheExpiryPromptOpensTheMarket() {
        firstRunDaysAgo(14.1);
        ActivityMain a = start();
        waitFor(a, () -> shown(a, UpgradePromptDialog.class) != null);
        // The expiry prompt cannot be dismissed by cancelling.
        assertFalse(shown(a, UpgradePromptDialog.class).isCancelable());
        settle(a);
        assertFalse(AppUtils.isKat(a)); // the trial-started prompt is not shown over it
        alert(shown(a, UpgradePromptDialog.class)).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        settle(a);
        // Its neutral button starts the market page for this package.
        assertEquals("market://details?id=com.valrezo.iSyncr", nextStarted().getDataString());
    }

    @Test
    public void withinFourteenDaysTheTrialRuns() {
        // Just under 14 days, so the purchase prompt shows instead of the expiry prompt.
        firstRunDaysAgo(13.9);
        ActivityMain a = start();
        waitFor(a, () -> shown(a, PurchasePromptDialog.class) != null);
    }

    @Test
    public void aWeekAfterTheMarkTheExitPromptCloses() {
        firstRunDaysAgo(7.1);
        // The mark together with 7.1 days since the stored time brings up the exit prompt.
        AppUtils.markHoneycomb(app);
        ActivityMain a = start();
        waitFor(a, () -> shown(a, ExitPromptDialog.class) != null);
        // No salt is set by the time the exit prompt shows.
        assertNull(HashUtils.salt);
        alert(shown(a, ExitPromptDialog.class)).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        settle(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aKeyLeavesTheAppUnregistered() {
        // An account of type com.google and a stored key are in place before validateKey runs.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sk", "0123456789abcdef").commit();
        AppUtils.validateKey(app, null);
        assertTrue(AppUtils.validated);

        // offline, the start asks for the key
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityMain a = start();
        waitFor(a, () -> shown(a, SetupFragment.class) != null);
        Dialog d = shown(a, SetupFragment.class).getDialog();
        EditText key = (EditText) find(d.getWindow().getDecorView(), EditText.class);
        key.setText("fedcba9876543210");
        alert(shown(a, SetupFragment.class)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(a);
        // The typed key replaces the stored one under "sk" and validation stays set, yet the
        // library screen is not shown.
        assertEquals("fedcba9876543210", PreferenceManager.getDefaultSharedPreferences(app).getString("sk", ""));
        assertTrue(AppUtils.validated);
        assertFalse(shown(a, LibraryFragment.class) != null);
    }

    /**
     * Depth-first search from v that counts v itself; returns the first view of the type in child
     * order, or null when the tree has none.
     */
    static android.view.View find(android.view.View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
