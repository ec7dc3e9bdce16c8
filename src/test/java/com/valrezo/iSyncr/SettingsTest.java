/*
 * Opens each settings activity under Robolectric, reads its preference rows and taps them as a
 * finger would. It then checks the intents started, the dialogs shown and the values saved, read
 * through AppUtils and the default shared preferences. setUp mounts external storage and writes
 * the app's defaults before any screen opens, so each test starts from the same stored values. The
 * helpers build an activity and idle the main looper, list rows by key or title, tap a row by that
 * label and press buttons on the latest dialog. Each step idles afterwards so its effects are
 * applied before the asserts.
 */
package com.valrezo.iSyncr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valrezo.iSyncr.WiFi.HostInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings and its five screens, opened and changed as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application context; preferences written through it are the ones the screens read.
     */
    Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppUtils.initDefaults(app);
    }

    static <T extends PreferenceActivity> T open(Class<T> cls) {
        // Idling after setup runs whatever the screen posted while it was being created.
        T a = Robolectric.buildActivity(cls).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the screen, top to bottom: each preference's key, or its title when it has none. */
    static List<String> rows(PreferenceActivity a) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = a.getListView().getAdapter();
        // Rows come from the list adapter in display order; a row without a key is named by its
        // title, and one with neither becomes "null" through String.valueOf.
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference p = (Preference) adapter.getItem(i);
            out.add(p.getKey() != null ? p.getKey() : String.valueOf(p.getTitle()));
        }
        return out;
    }

    /** Taps the row of the preference with this key or title, as a finger on the list does. */
    static Preference tap(PreferenceActivity a, String row) {
        ListView list = a.getListView();
        // Labels are expected to be unique, because indexOf picks the first matching row.
        int i = rows(a).indexOf(row);
        assertTrue(row + " not on screen: " + rows(a), i >= 0);
        // The row view from getView is passed as the clicked view, as a real tap would supply; the
        // preference is returned after the idle so callers see its new state.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
        return (Preference) list.getAdapter().getItem(i);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static AlertDialog latestAlert() {
        // The cast assumes the newest dialog is an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    @Test
    public void settingsListsItsScreensAndOpensThem() {
        // With bss at 3, the first row's summary is the label text. The screen is then reopened
        // with bss at 1 to check every row by its title.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("bss", 3).commit(); // the label's variant
        SettingsActivity a = open(SettingsActivity.class);
        assertEquals(app.getString(StringIds.topLabelTitle), ((Preference) a.getListView().getAdapter().getItem(0)).getSummary());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("bss", 1).commit();
        a = open(SettingsActivity.class);
        assertEquals(List.of(app.getString(StringIds.topLabelTitle), app.getString(StringIds.wifiPoliciesTitle), app.getString(StringIds.wifiSyncTitle),
                app.getString(StringIds.wifiReverseSyncTitle), app.getString(StringIds.playcountsTitle), app.getString(StringIds.mediaScannerTitle),
                app.getString(StringIds.rateTitle), app.getString(StringIds.helpTitle), "ss"), rows(a));
        Class<?>[] screens = { SettingsWiFiPoliciesActivity.class, SettingsWiFiSyncActivity.class, SettingsWiFiReverseSyncActivity.class,
                SettingsPlaycountsActivity.class, SettingsMediaScannerActivity.class };
        for (int i = 0; i < screens.length; i++) {
            // Rows 1 to 5 open the five sub-screens in order. Row 0 is skipped here because it
            // opens the store page.
            tap(a, rows(a).get(i + 1));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        tap(a, app.getString(StringIds.topLabelTitle));
        assertEquals("market://details?id=com.valrezo.iSyncr", nextStarted().getDataString());
        tap(a, app.getString(StringIds.helpTitle));
        assertEquals(ActivityHelp.class.getName(), nextStarted().getComponent().getClassName());
        tap(a, app.getString(StringIds.rateTitle));
        press(latestAlert(), Dialog.BUTTON_POSITIVE); // e-mail us first
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(a, app.getString(StringIds.rateTitle));
        press(latestAlert(), Dialog.BUTTON_NEGATIVE); // rate
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());

        // After the tap on the ss row, isSsEnabled reads false.
        tap(a, "ss");
        assertFalse(AppUtils.isSsEnabled(app));
    }

    @Test
    public void screensShowTheKeysTheAppReads() {
        // The first two screens are checked only for the keys listed; the other three are compared
        // whole and in order.
        assertTrue(rows(open(SettingsWiFiPoliciesActivity.class)).containsAll(
                List.of("synchronizationInterval", "synchronizationtime", "beaggressive", "kso", "wifi_notifications_key")));
        assertTrue(rows(open(SettingsWiFiSyncActivity.class)).containsAll(List.of("syncOnlyChecked", "delayi")));
        assertEquals(List.of("syncAmazonChecked", "amazonFolderName", "deleteAmazonKey", "reversesyncphotos", "deletephotos", "reversesyncvideos", "deletevideos"),
                rows(open(SettingsWiFiReverseSyncActivity.class)));
        assertEquals(List.of("enableRocket", "playcountenabled", "playcountsense2", "esc", "skipthresholdkey"), rows(open(SettingsPlaycountsActivity.class)));
        SettingsMediaScannerActivity scanner = open(SettingsMediaScannerActivity.class);
        // The last scanner row has no key, so it is named by its title.
        assertEquals(List.of("autoclean", "fixupAAC", "show_notifications2", app.getString(StringIds.scannerSettingsTitle)), rows(scanner));

        // Each tap flips one stored value, read back through its AppUtils getter.
        tap(scanner, "autoclean");
        assertFalse(AppUtils.isAutoClean(app));
        tap(scanner, "fixupAAC");
        assertTrue(AppUtils.isFixupAac(app));
        tap(scanner, app.getString(StringIds.scannerSettingsTitle));
        assertTrue(AppUtils.isSn2n(app));
    }

    @Test
    public void settingDialogsWarnRevertAndSave() {
        // WiFi sync: removing previously synced files warns; Cancel reverts it
        SettingsWiFiSyncActivity sync = open(SettingsWiFiSyncActivity.class);
        // Whichever of the two keys the screen lists is the one tapped.
        String remove = rows(sync).contains("removepreviouslysunk2") ? "removepreviouslysunk2" : "removepreviouslysunk3";
        tap(sync, remove);
        // The box is saved as ticked before the warning is answered; Cancel then stores false,
        // finishes the screen and starts it again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(remove, false));
        press(latestAlert(), Dialog.BUTTON_NEGATIVE);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(remove, true));
        assertTrue(sync.isFinishing()); // and reopens with the reverted value
        assertEquals(SettingsWiFiSyncActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the seek bar saves the delay
        sync = open(SettingsWiFiSyncActivity.class);
        tap(sync, "delayi");
        android.widget.SeekBar bar = (android.widget.SeekBar) TrialTest.find(latestAlert().getWindow().getDecorView(), android.widget.SeekBar.class);
        // A bar progress of 30 must come out of getSyncDelay as 60.
        bar.setProgress(30);
        press(latestAlert(), Dialog.BUTTON_POSITIVE);
        assertEquals(60, AppUtils.getSyncDelay(app));

        // manual hosts can be removed
        AppUtils.addManualHost(app, new HostInfo("127.0.0.1", "5000"));
        sync = open(SettingsWiFiSyncActivity.class);
        tap(sync, "syncAmazonChecked");
        AlertDialog hosts = latestAlert();
        // Ticks the first host; Cancel drops the tick, so the OK that follows removes nothing and
        // one host is left. Ticking again and pressing OK removes it.
        hosts.getListView().performItemClick(hosts.getListView().getChildAt(0), 0, 0);
        press(hosts, Dialog.BUTTON_NEGATIVE); // a tick that was cancelled is forgotten
        tap(sync, "syncAmazonChecked");
        press(latestAlert(), Dialog.BUTTON_POSITIVE);
        assertEquals(1, AppUtils.getManualHostInfos(app).size());
        tap(sync, "syncAmazonChecked");
        hosts = latestAlert();
        hosts.getListView().performItemClick(hosts.getListView().getChildAt(0), 0, 0);
        press(hosts, Dialog.BUTTON_POSITIVE);
        assertEquals(0, AppUtils.getManualHostInfos(app).size());

        // WiFi policies: the time picker is on only for a daily sync, and saves the time
        SettingsWiFiPoliciesActivity policies = open(SettingsWiFiPoliciesActivity.class);
        Preference time = policies.findPreference("synchronizationtime");
        assertFalse(time.isEnabled());
        tap(policies, "synchronizationInterval");
        // Position 4 of the interval list is the daily choice, stored as 86,400,000 ms (24 × 60 ×
        // 60 × 1000); only after this is the time row enabled.
        latestAlert().getListView().performItemClick(null, 4, 4); // Daily
        idle();
        assertEquals(86400000L, AppUtils.getSyncIntervalMillis(app));
        assertTrue(time.isEnabled());
        tap(policies, "synchronizationtime");
        android.widget.TimePicker picker = (android.widget.TimePicker) TrialTest.find(latestAlert().getWindow().getDecorView(), android.widget.TimePicker.class);
        // Hour 7 and minute 30 are saved as "7:30", with no zero before the hour.
        picker.setHour(7);
        picker.setMinute(30);
        press(latestAlert(), Dialog.BUTTON_POSITIVE);
        assertEquals("7:30", AppUtils.getSyncTime(app));
        tap(policies, "synchronizationtime"); // OK without a change keeps the time
        press(latestAlert(), Dialog.BUTTON_POSITIVE);
        assertEquals("7:30", AppUtils.getSyncTime(app));
        tap(policies, "wifi_notifications_key"); // turning notifications off warns
        // The box is already off when the warning appears, so the tap is not held back by the
        // dialog.
        assertFalse(AppUtils.isWifiNotifications(app));
        assertEquals(app.getString(StringIds.wifiNotificationsWarningMessage), shadowOf(latestAlert()).getMessage().toString());

        // reverse sync: deleting the desktop's files warns; Cancel reverts it
        SettingsWiFiReverseSyncActivity reverse = open(SettingsWiFiReverseSyncActivity.class);
        // Reverse sync is ticked first, then the delete row, which is saved as on before Cancel on
        // its warning turns it off again.
        tap(reverse, "syncAmazonChecked");
        tap(reverse, "deleteAmazonKey");
        assertTrue(AppUtils.isDeleteAmazon(app));
        press(latestAlert(), Dialog.BUTTON_NEGATIVE);
        assertFalse(AppUtils.isDeleteAmazon(app));

        // play counts need the player app: its dialog offers it, cancel leaves the box off
        SettingsPlaycountsActivity counts = open(SettingsPlaycountsActivity.class);
        // Without the player app, the box stays off and a dialog offers the store page; after
        // either button the stored value is still false.
        tap(counts, "enableRocket");
        assertFalse(AppUtils.isEnableRocket(app));
        press(latestAlert(), Dialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.valrezo.AnotherMusicPlayer", nextStarted().getDataString());
        tap(counts, "enableRocket");
        press(latestAlert(), Dialog.BUTTON_NEGATIVE);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enableRocket", false));
    }
}
