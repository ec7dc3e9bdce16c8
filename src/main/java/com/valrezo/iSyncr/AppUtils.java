/*
 * Keeps the app's settings and small persisted records in one static helper, most of them in the
 * default shared preferences and a few in a private "vprefs" file. It seeds defaults at start-up
 * and reconciles sync folder names with per-drive settings stores. It picks the install location
 * and default drive from a storage scan, and matches installed media-button receivers against a
 * fixed table of player descriptions. It stores per-host playlists and drive choices as JSON, and
 * saves host lists as serialized files under a shared lock. Host passwords are kept in plain,
 * SHA-512-hashed and second salted-hash forms. Loading the class starts a background startup task.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.valrezo.automount.DeviceDetector;
import com.valrezo.iSyncr.WiFi.HostInfo;
import com.valrezo.iSyncr.WiFi.Playlist;
import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.iSyncr.WiFi.SettingsStore;
import com.valrezo.iSyncr.WiFi.VersionChecks;
import com.valrezo.mediaWidget.model.AndroidMusicInfo;
import com.valrezo.mediaWidget.model.AnotherMusicPlayerInfo;
import com.valrezo.mediaWidget.model.AospMusicInfo;
import com.valrezo.mediaWidget.model.AudiobookPlayerInfo;
import com.valrezo.mediaWidget.players.BasicPlayerInfo;
import com.valrezo.mediaWidget.model.CloudSkipperInfo;
import com.valrezo.mediaWidget.model.ConservativeMeridianPlayerInfo;
import com.valrezo.mediaWidget.model.DellMusicInfo;
import com.valrezo.mediaWidget.model.DoubleTwistInfo;
import com.valrezo.mediaWidget.model.FolderPlayerInfo;
import com.valrezo.mediaWidget.players.GenericPlayerInfo;
import com.valrezo.mediaWidget.model.GoogleMusicAltInfo;
import com.valrezo.mediaWidget.model.GoogleMusicInfo;
import com.valrezo.mediaWidget.model.HtcMusicPlayerInfo;
import com.valrezo.mediaWidget.model.IiivPlayerInfo;
import com.valrezo.mediaWidget.model.LithiumPlayerInfo;
import com.valrezo.mediaWidget.model.MeridianPlayerInfo;
import com.valrezo.mediaWidget.model.MiuiPlayerInfo;
import com.valrezo.mediaWidget.model.MixzingPlayerInfo;
import com.valrezo.mediaWidget.model.PlayerInfo;
import com.valrezo.mediaWidget.model.PlayerProInfo;
import com.valrezo.mediaWidget.model.PowerAmpInfo;
import com.valrezo.mediaWidget.model.ProPlayerTrialInfo;
import com.valrezo.mediaWidget.model.RbMPlayerInfo;
import com.valrezo.mediaWidget.model.SamsungMusicInfo;
import com.valrezo.mediaWidget.model.SamsungMusicLegacyInfo;
import com.valrezo.mediaWidget.model.SonyEricssonMusicInfo;
import com.valrezo.mediaWidget.players.ThirdPartyPlayerInfo;
import com.valrezo.mediaWidget.model.UberMusicInfo;
import com.valrezo.mediaWidget.model.WinampInfo;
import com.valrezo.mediaWidget.model.ZimmeInfo;
import com.valrezo.tools.AccountUtils;
import com.valrezo.tools.HashUtils;
import com.valrezo.tools.Logger;
import com.valrezo.tools.ScanResult;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and the static block at the end runs once when the class is first
 * loaded. The shared preferences and the two serialized host-list files are the only state outside
 * the class itself.
 */
public class AppUtils {
    /**
     * Starts true. validateKey runs its check only while this is true, and sets it to false once a
     * key matches for some account, which also stops the account loop.
     */
    public static boolean validated = true;
    /**
     * Shared by loadList and saveList so that a read never overlaps a delete-and-rewrite of the
     * same host-list file. It is separate from the class monitor that the synchronized public
     * methods take.
     */
    private static final ReentrantLock fileLock = new ReentrantLock();
    /**
     * The stored "synchronizationInterval" value is one of these English strings, not an index.
     * getSyncIntervalMillis finds its position here and reads the same slot of
     * SYNC_INTERVAL_MILLIS, so the two arrays must stay the same length and order.
     */
    public final static CharSequence[] SYNC_INTERVAL_LABELS = new CharSequence[]{
            "Only Manually", "Every Hour", "Every 4 Hours", "Every 8 Hours", "Daily",
    };
    /**
     * Parallel to SYNC_INTERVAL_LABELS: -1 means no automatic sync, and the rest are hours times
     * 3,600,000 ms. For example, "Every 8 Hours" gives 8 × 3,600,000 = 28,800,000.
     */
    private static final long[] SYNC_INTERVAL_MILLIS = new long[]{
            -1L, 3600000L, 14400000L, 28800000L, 86400000L,
    };
    /**
     * getAggressiveLevel matches the stored "beaggressive" string against these labels and returns
     * the value in the same slot of aggressiveValues.
     */
    public final static CharSequence[] AGGRESSIVE_LABELS = new CharSequence[]{
            "Normal", "Aggressive"
    };
    /**
     * "Normal" maps to 10 and "Aggressive" to 50. A stored string matching neither label yields 4
     * from getAggressiveLevel.
     */
    public final static int[] aggressiveValues = new int[]{
            10, 50
    };
    /**
     * The stored "defaultdrivekey" holds one of these texts. initDefaults seeds index 0, and
     * isDefaultDriveSdCard treats only index 1 as the SD card choice.
     */
    public final static CharSequence[] DRIVE_LABELS = new CharSequence[]{
            "Internal Memory", "SD Card"
    };

    /**
     * These produce ":Default", ":Internal" and ":SDCard", the drive tags at the end of each line
     * of the legacy newline-separated playlist format parsed in getPlaylistDrives.
     */
    public static final String DEFAULT_DRIVE_SUFFIX = ":" + PlaylistSyncDrive.Default.name();
    public static final String INTERNAL_DRIVE_SUFFIX = ":" + PlaylistSyncDrive.Internal.name();
    public static final String SDCARD_DRIVE_SUFFIX = ":" + PlaylistSyncDrive.SDCard.name();
    /**
     * Display texts for the screen policy, whose stored values are the strings in
     * SCREEN_POLICY_VALUES at the same positions.
     */
    public final static CharSequence[] SCREEN_POLICY_LABELS = new CharSequence[]{
            "When screen turns off", "Never when plugged in", "Never"
    };
    /**
     * Kept as strings, so stored values are "0", "1" and "2", paired by index with
     * SCREEN_POLICY_LABELS.
     */
    public final static CharSequence[] SCREEN_POLICY_VALUES = new CharSequence[]{
            "0", "1", "2"
    };
    /**
     * Display texts for the folder style choice, whose stored values are in FOLDER_STYLE_VALUES at
     * the same positions.
     */
    public final static CharSequence[] FOLDER_STYLE_LABELS = new CharSequence[]{
            "Single Folder", "Android Guideline"
    };
    /**
     * Paired by position with FOLDER_STYLE_LABELS, so "Android Guideline" stores "AndroidStyle".
     */
    public final static CharSequence[] FOLDER_STYLE_VALUES = new CharSequence[]{
            "SingleFolderStyle", "AndroidStyle"
    };

    /**
     * Turns the stored whole-number percentage into a fraction. The default 75 gives 0.75, and a
     * stored 40 gives 0.4.
     */
    public static float getPlayCountSense(Context co) {
        return ((float) Float.valueOf(PreferenceManager.getDefaultSharedPreferences(co).getInt("playcountsense2", 75))) / 100.0f;
    }

    /**
     * Returns twice the stored "delayi" value, so the default of 10 gives 20.
     */
    public static int getSyncDelay(Context co) {
        return 2 * PreferenceManager.getDefaultSharedPreferences(co).getInt("delayi", 10);
    }

    public static boolean isAutoMountEnabled() {
        // Automount applies to devices with USB mass storage or the legacy mount path.
        return DeviceDetector.getDevice().hasUsbMassStorage() || DeviceDetector.getDevice().isLegacyMount();
    }

    /**
     * Meant to run early. It fills in every missing setting so that later readers see explicit
     * stored values rather than each getter's fallback, and it commits all of them in one write at
     * the end.
     */
    public static void initDefaults(Context context) {
        try {
            // Folder reconciliation can touch storage. Any failure there is swallowed so the
            // preference defaults below are still written.
            ensureSyncFolders(context);
        } catch (Exception e) {
        }
        // Take care of some default prefs
        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = hidden.edit();

        // Each put-with-get pair writes back the current value or, if the key is absent, the
        // default. A missing key becomes explicit, and an existing value is left unchanged.
        prefEditor.putBoolean("playcountenabled", hidden.getBoolean("playcountenabled", true));

        prefEditor.putInt("playcountsense2", hidden.getInt("playcountsense2", 75));

        prefEditor.putBoolean("autoclean", hidden.getBoolean("autoclean", true));

        prefEditor.putBoolean("skipthresholdkey", hidden.getBoolean("skipthresholdkey", true));

        prefEditor.putBoolean("show_notifications2", hidden.getBoolean("show_notifications2", false));

        // One-time split of the old single "removepreviouslysunk" flag into the two per-drive
        // flags. It runs only when the old key exists and neither new key does, so later changes
        // to the new flags are never overwritten.
        if (!hidden.contains("removepreviouslysunk2") && !hidden.contains("removepreviouslysunk3") && hidden.contains("removepreviouslysunk")) {
            boolean prev = hidden.getBoolean("removepreviouslysunk", false);
            prefEditor.putBoolean("removepreviouslysunk2", prev);
            prefEditor.putBoolean("removepreviouslysunk3", prev);
        }

        // On first run, forced playlists default to whether automount applies to this device, and
        // later runs keep whatever the user chose.
        if (!hidden.contains("forceplaylists")) {
            prefEditor.putBoolean("forceplaylists", AppUtils.isAutoMountEnabled());
        }

        // A first run stamps the current time as the last play date, and later runs keep the
        // stored one.
        prefEditor.putLong("lastplaydate2", hidden.getLong("lastplaydate2", System.currentTimeMillis()));

        prefEditor.putBoolean("askedaboutremovingmaclite", hidden.getBoolean("askedaboutremovingmaclite", false));

        prefEditor.putBoolean("askedaboutremovingpclite", hidden.getBoolean("askedaboutremovingpclite", false));

        prefEditor.putBoolean("verizon", hidden.getBoolean("verizon", false));

        // The -1 is written to the default preferences. getInstallSelection reads
        // "install_selection" from the "vprefs" file instead.
        if (!hidden.contains("install_selection")) {
            prefEditor.putInt("install_selection", -1);
        }

        // String settings are re-seeded when they are missing or stored as an empty string,
        // because both read back as "".
        if (hidden.getString("defaultdrivekey", "").equals("")) {
            prefEditor.putString("defaultdrivekey", DRIVE_LABELS[0].toString());
        }

        if (hidden.getString("synchronizationInterval", "").equals("")) {
            prefEditor.putString("synchronizationInterval", SYNC_INTERVAL_LABELS[0].toString());
        }

        if (hidden.getString("synchronizationtime", "").equals("")) {
            prefEditor.putString("synchronizationtime", "00:00");
        }

        if (hidden.getString("beaggressive", "").equals("")) {
            prefEditor.putString("beaggressive", AGGRESSIVE_LABELS[0].toString());
        }

        if (hidden.getString("syncrFolderName2", "").equals("")) {
            prefEditor.putString("syncrFolderName2", "syncr");
        }

        if (hidden.getString("lastSyncrFolderName2", "").equals("")) {
            prefEditor.putString("lastSyncrFolderName2", "syncr");
        }

        if (hidden.getString("lastSyncrFolderName3", "").equals("")) {
            prefEditor.putString("lastSyncrFolderName3", "syncr");
        }

        if (hidden.getString("amazonFolderName", "").equals("")) {
            prefEditor.putString("amazonFolderName", "amazonmp3");
        }

        if (hidden.getString("lastAmazonFolderName", "").equals("")) {
            prefEditor.putString("lastAmazonFolderName", "amazonmp3");
        }

        if (!hidden.contains("reversesyncphotos")) {
            prefEditor.putBoolean("reversesyncphotos", false);
        }

        if (!hidden.contains("reversesyncvideos")) {
            prefEditor.putBoolean("reversesyncvideos", false);
        }

        if (!hidden.contains("delayi")) {
            prefEditor.putInt("delayi", 10);
        }

        // A single commit applies every seeded value together. Nothing above is stored until this
        // call succeeds.
        prefEditor.commit();
    }

    public static long getLastPlayDate(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getLong("lastplaydate2", 0);
    }

    public static boolean isNeverPlayed(Context co) {
        // Reads "lastplaydate", a different key from the "lastplaydate2" seeded by initDefaults
        // and read by getLastPlayDate. The result is true when that key is absent or holds zero or
        // less.
        return PreferenceManager.getDefaultSharedPreferences(co).getLong("lastplaydate", 0) <= 0;
    }

    public static boolean isHoneycombMarked(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("wethinkitishoneycomb", false);
    }

    public static void markHoneycomb(Context co) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("wethinkitishoneycomb", true);
        editor.commit();
    }

    public static boolean shouldShowSfsc(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("sfsc", true);
    }

    public static void clearSfsc(Context co) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("sfsc", false);
        editor.commit();
    }

    public static boolean isVerizon(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("verizon", false);
    }

    public static void markVerizon(Context co) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("verizon", true);
        editor.commit();
    }

    public static void markPcLiteAsked(Context co) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("askedaboutremovingpclite", true);
        editor.commit();
    }

    public static boolean isSkipThreshold(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("skipthresholdkey", true);
    }

    public static boolean isPlayCountEnabled(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("playcountenabled", true);
    }

    /**
     * The only caller shown is setInstallSelection, for selection 4. The flag goes to the default
     * preferences, unlike the selection, which goes to "vprefs".
     */
    public static void setPlayCountEnabled(Context context, boolean enabled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("playcountenabled", enabled);
        editor.commit();
    }

    public static boolean isAutoClean(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("autoclean", true);
    }

    public static boolean isSsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ss", true);
    }

    public static void setPlayCountLocation(Context co, int pc_db_cache) {
        // Written to the private "vprefs" file, not the default preferences;
        // resolveInstallSelection and getPlayCountLocation read it from there.
        SharedPreferences hidden = co.getSharedPreferences("vprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = hidden.edit();
        prefEditor.putInt("playcount_location_selection", pc_db_cache);
        prefEditor.commit();
    }

    /**
     * Returns -1 when nothing has been chosen. resolveInstallSelection treats any value other than
     * 1 as 2.
     */
    public static int getPlayCountLocation(Context co) {
        return co.getSharedPreferences("vprefs", Context.MODE_PRIVATE).getInt("playcount_location_selection", -1);
    }

    /**
     * Turns the stored install selection into a concrete 1 or 2. Selection 1 or 2 is kept,
     * selection 3 defers to the play-count location choice, and anything else becomes 2. The
     * result is then checked against a fresh storage scan. For example, with nothing stored and no
     * USB mass storage, getInstallSelection returns -1, this method picks 2, and a scan showing
     * valid false with ready true moves it to 1.
     */
    public static int resolveInstallSelection(Context co) {
        int result;
        // getInstallSelection has already adjusted the stored value against its own storage scan,
        // so 3 reaches this switch only when that scan was both valid and ready.
        switch (AppUtils.getInstallSelection(co)) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            // A location choice of 1 stays 1, and everything else, including the unset -1, falls
            // through to 2.
            case 3: {
                SharedPreferences hidden = co.getSharedPreferences("vprefs", Context.MODE_PRIVATE);
                int selection = hidden.getInt("playcount_location_selection", -1);
                switch (selection) {
                    case 1:
                        result = 1;
                        break;
                    default:
                    case 2:
                        result = 2;
                        break;
                }
            }
            break;
            default:
                result = 2;
                break;
        }
        // A second scan, separate from the one inside getInstallSelection, applies the same 1-to-2
        // and 2-to-1 corrections. This keeps the returned choice consistent with the storage state
        // at this moment.
        ScanResult ssr = StorageConfig.scanStorage(co);
        switch (result) {
            case 1:
                if (!ssr.ready && ssr.valid) {
                    result = 2;
                }
                break;
            case 2:
                if (ssr.valid == false && ssr.ready) {
                    result = 1;
                }
                break;
        }
        return result;
    }

    /**
     * Stores the raw choice in "vprefs". Choosing 4 also turns play counts off, and that change is
     * committed to the default preferences before this selection is committed.
     */
    public static void setInstallSelection(Context co, int selection) {
        SharedPreferences hidden = co.getSharedPreferences("vprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = hidden.edit();
        prefEditor.putInt("install_selection", selection);
        if (selection == 4) {
            AppUtils.setPlayCountEnabled(co, false);
        }

        prefEditor.commit();
    }

    /**
     * Reads the stored choice, or -1, and adjusts it to the current storage. Any value outside 1
     * to 3, such as -1 or 4, is returned unchanged.
     */
    public static int getInstallSelection(Context co) {
        SharedPreferences hidden = co.getSharedPreferences("vprefs", Context.MODE_PRIVATE);
        int selection = hidden.getInt("install_selection", -1);
        // On devices with USB mass storage the stored value is ignored, and the method starts from
        // 3 before the storage checks below.
        if (DeviceDetector.getDevice().hasUsbMassStorage()) {
            selection = 3;
        }
        // With 1, a scan that is valid but not ready moves the choice to 2. With 2, one that is
        // ready but not valid moves it to 1.
        ScanResult ssr = StorageConfig.scanStorage(co);
        switch (selection) {
            case 1:
                if (!ssr.ready && ssr.valid) {
                    selection = 2;
                }
                break;
            case 2:
                if (ssr.valid == false && ssr.ready) {
                    selection = 1;
                }
                break;
            // 3 survives only when the scan is both valid and ready. Otherwise it falls back to 1
            // when not valid, or to 2 when valid but not ready.
            case 3:
                if (!(ssr.valid && ssr.ready)) {
                    if (!ssr.valid) {
                        selection = 1;
                    } else {
                        selection = 2;
                    }
                }
                break;
        }
        return selection;
    }

    public static void setLoggingEnabled(Context co, boolean isLogging) {
        SharedPreferences hidden = co.getSharedPreferences("vprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = hidden.edit();
        prefEditor.putBoolean("enableLogging", isLogging);
        prefEditor.commit();
    }

    /**
     * Uses the application-wide context rather than a parameter, so ISyncrApp.appContext must
     * already be set when this is called.
     */
    public static boolean isEscEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(ISyncrApp.appContext).getBoolean("esc", true);
    }

    public static boolean isFixupAac(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fixupAAC", false);
    }

    public static void setRocketPlayerShown(Context co, boolean isShown) {
        SharedPreferences hidden = co.getSharedPreferences("vprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = hidden.edit();
        prefEditor.putBoolean("showRocketPlayer", isShown);
        prefEditor.commit();
    }

    public static boolean isLoggingEnabled(Context co) {
        SharedPreferences hidden = co.getSharedPreferences("vprefs", Context.MODE_PRIVATE);
        return hidden.getBoolean("enableLogging", true);
    }

    /**
     * Returns the table entry whose service package was last stored by setWifiSleepPolicyShadow,
     * or null when none matches, including before anything has been stored.
     */
    public static PlayerInfo getSelectedReceiver(Context co) {
        int selectionIndex = findReceiverIndex(co);
        return selectionIndex == -1 ? null : MEDIA_RECEIVERS[selectionIndex];
    }

    /**
     * Lists the table entries that match installed media-button receivers, ordered by the
     * receivers' display names. Samsung and AOSP stock players are considered only when the device
     * reports UMS enabled. Each table entry can be matched at most once, because every resolver
     * removes its matched or fallback entry from the candidate list.
     */
    public static List getAvailableReceivers(Context co) {
        List<PlayerInfo> pmRes = new ArrayList<PlayerInfo>();
        // Stock players are filtered out here, so no later step can match them on devices without
        // UMS.
        boolean checkOMM = DeviceDetector.getDevice().isUmsEnabled(co);
        for (PlayerInfo recv : MEDIA_RECEIVERS) {
            if (!checkOMM) {
                if (!(recv instanceof SamsungMusicInfo) && !(recv instanceof AospMusicInfo)) {
                    pmRes.add(recv);
                }
            } else {
                pmRes.add(recv);
            }
        }
        List<PlayerInfo> result = new ArrayList<PlayerInfo>();
        final PackageManager packageManager = co.getPackageManager();
        // Finds every installed component that receives media button broadcasts. Their packages
        // are what the table entries are matched against.
        Intent mainIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        List<ResolveInfo> list = packageManager.queryBroadcastReceivers(mainIntent, 0);

        // Sorting by display name fixes the order of the result list, because entries are appended
        // in resolver order.
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(packageManager));

        if (list != null) {
            int count = list.size();

            for (int i = 0; i < count; i++) {
                ResolveInfo resolveInfo = (ResolveInfo) list.get(i);
                ActivityInfo ai = resolveInfo.activityInfo;
                String componentName = ai.packageName;

                // Walks the remaining candidates for one whose package equals this receiver's
                // package, ignoring case. A match with media button support but no resolvable
                // service is held as a fallback and the search continues, so a later entry for the
                // same package can win.
                Iterator<PlayerInfo> iterator = pmRes.iterator();
                PlayerInfo fallback = null;
                PlayerInfo curPr;
                while (true) {
                    if (!iterator.hasNext()) {
                        curPr = fallback;
                        break;
                    }
                    curPr = iterator.next();
                    if (!curPr.getPackageName().equalsIgnoreCase(componentName)) {
                        continue;
                    }
                    // check to see if the main application is installed.
                    boolean installed = false;
                    // An entry without a secondary package counts as installed. Otherwise that
                    // package must exist and declare at least one activity, and lookup failures
                    // count as not installed.
                    String checkPackage = curPr.getSecondaryPackage();
                    if (checkPackage == null || checkPackage.equals("")) {
                        installed = true;
                    } else {
                        PackageInfo info = null;
                        try {
                            info = co.getPackageManager().getPackageInfo(checkPackage, PackageManager.GET_ACTIVITIES);
                        } catch (Exception e) {
                        }
                        try {
                            if (info != null && info.activities != null && info.activities.length > 0) {
                                installed = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // For entries that control playback through a service, the service intent must
                    // resolve on this device before the entry is accepted.
                    if (curPr.supportsMediaButtons()) {
                        List services = packageManager.queryIntentServices(curPr.getServiceIntent(), 0);
                        if (services == null || services.size() <= 0) {
                            // no media button service; keep looking for another entry of this package
                            fallback = curPr;
                            continue;
                        }
                    }
                    // An entry that is matched but not installed ends the search for this receiver
                    // without being added. It is still removed from the candidates below.
                    if (installed) {
                        curPr.saveReceiver(co, ai);
                        curPr.detectPlayer(co);
                        result.add(curPr);
                    }
                    break;
                }
                // When no entry was accepted, curPr is the fallback or null. Removing it keeps a
                // rejected fallback from matching a later receiver, and removing null leaves the
                // list unchanged.
                pmRes.remove(curPr);
            }
        }
        return result;
    }

    /**
     * Returns the first Samsung or AOSP table entry, in table order, whose media button service
     * resolves. It returns null when the device has UMS disabled or no such entry resolves.
     */
    public static PlayerInfo getDefaultReceiver(Context co) {
        PlayerInfo defaultReceiver = null;
        PackageManager packageManager = co.getPackageManager();
        boolean checkOMM = DeviceDetector.getDevice().isUmsEnabled(co);
        if (checkOMM) {
            for (PlayerInfo recv : MEDIA_RECEIVERS) {
                List services;
                boolean isStockPlayer = (recv instanceof SamsungMusicInfo) || (recv instanceof AospMusicInfo);
                if (isStockPlayer) {
                    if (recv.supportsMediaButtons()) {
                        services = packageManager.queryIntentServices(recv.getServiceIntent(), 0);
                        if (services != null && services.size() > 0) {
                            if (defaultReceiver == null) {
                                defaultReceiver = recv;
                            }
                        }
                    }
                }
            }
        }
        return defaultReceiver;
    }

    /**
     * Runs only when the selected receiver uses a media button service. Among entries whose
     * service resolves, excluding stock players on non-UMS devices, the first one found is the
     * starting choice. Any entry sharing the selected receiver's service package then replaces it,
     * and the last such entry in table order wins.
     */
    public static PlayerInfo getAlternativeReceiver(Context co) {
        PlayerInfo alternative = null;
        PlayerInfo selectedReceiver = getSelectedReceiver(co);
        if (selectedReceiver != null && selectedReceiver.supportsMediaButtons()) {
            PackageManager packageManager = co.getPackageManager();
            boolean sDevice = DeviceDetector.getDevice().isUmsEnabled(co);
            for (PlayerInfo recv : MEDIA_RECEIVERS) {
                List services;
                if (recv.supportsMediaButtons()) {
                    boolean canAdd = true;
                    if (!sDevice) {
                        if ((recv instanceof SamsungMusicInfo) || (recv instanceof AospMusicInfo)) {
                            canAdd = false;
                        }
                    }
                    if (canAdd) {
                        services = packageManager.queryIntentServices(recv.getServiceIntent(), 0);
                        if (services != null && services.size() > 0) {
                            if (alternative == null) {
                                alternative = recv;
                            }
                            if (selectedReceiver != null) {
                                // Relies on getServicePackage being non-null for every entry that
                                // supports media buttons. A null here would throw.
                                if (recv.getServicePackage().equals(selectedReceiver.getServicePackage())) {
                                    alternative = recv;
                                }
                            }
                        }
                    }
                }
            }
        }
        return alternative;
    }

    public static void setSn2n(Context co, boolean isSn2n) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("sn2n", isSn2n);
        editor.commit();
    }

    public static boolean isSn2n(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("sn2n", false);
    }

    public static boolean isShowNotifications(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("show_notifications2", false);
    }

    /**
     * Stores only the service package, so findReceiverIndex later resolves it to the first table
     * entry with that package, which may not be the same object as newReceiver.
     */
    public static void setWifiSleepPolicyShadow(Context co, PlayerInfo newReceiver) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("wifisleeppolicyshadow", newReceiver.getServicePackage());
        editor.commit();
    }

    public static void markMediaScannerStopped(Context co) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("mediascannerstopped", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Always true on USB mass storage devices, whatever the stored preference says.
     */
    public static boolean isForcePlaylists(Context co) {
        return DeviceDetector.getDevice().hasUsbMassStorage() || PreferenceManager.getDefaultSharedPreferences(co).getBoolean("forceplaylists", false);
    }

    public static boolean isEnableRocket(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("enableRocket", false);
    }

    public static int getLastLogDate(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getInt("lastlogdate", -1);
    }

    public static void setLastLogDate(Context context, int lastLogDate) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lastlogdate", lastLogDate);
        editor.commit();
    }

    /**
     * Scans MEDIA_RECEIVERS in order and returns the first index whose service package equals the
     * stored one, or -1. When nothing is stored, "Android" is compared instead.
     */
    private static int findReceiverIndex(Context co) {
        String playerPackage = PreferenceManager.getDefaultSharedPreferences(co).getString("wifisleeppolicyshadow", "Android");
        int index = 0;
        for (PlayerInfo receiver : MEDIA_RECEIVERS) {
            if (playerPackage.equals(receiver.getServicePackage())) {
                return index;
            } else {
                index++;
            }
        }
        return -1;
    }

    public static void setLsp(Context context, String lsp) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lsp", lsp);
        editor.commit();
    }

    public static void setTpk(Context context, int p) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("tpk", p);
        editor.commit();
    }

    public static String getLsp(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getString("lsp", "");
    }

    /**
     * For each storage area found by the scan, the title one when valid and the summary one when
     * ready, this compares the folder name kept in that area's SettingsStore with the app's
     * matching preference. It then gives the store a random id if its id is 0. Preference changes
     * are batched and committed at the end.
     */
    public static void ensureSyncFolders(Context co) {
        ScanResult restr = StorageConfig.scanStorage(co);
        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor prefEditor = hidden.edit();
        if (restr.valid) {
            // The "2" folder name, transfer flag and remove flag go with the valid (title) storage
            // area, and the "3" ones with the ready (summary) area below.
            SettingsStore ss = new SettingsStore(co, restr.title);

            String sf = AppUtils.getSyncrFolderName(co);
            String ssf = ss.getSyncFolderName();
            // A store never given a name receives the app's current one. When the two differ, the
            // store's name wins and the transfer flag is set, and that flag is committed at once,
            // before the batched name change.
            if (ssf.equals("NOTSET")) {
                ss.setSyncFolderName(co, sf);
            } else if (!sf.equals(ssf)) {
                prefEditor.putString("syncrFolderName2", ssf);
                AppUtils.setSyncFolderTransferRequired2(co, true);
            }
            if (ss.getId() == 0) {
                ss.setId(co, new Random().nextInt());
            }
        }

        // Same reconciliation for the ready storage area, using the "3" preferences.
        if (restr.ready) {
            SettingsStore ss = new SettingsStore(co, restr.summary);

            String sf = AppUtils.getSyncrFolderName3(co);
            String ssf = ss.getSyncFolderName();
            if (ssf.equals("NOTSET")) {
                ss.setSyncFolderName(co, sf);
            } else if (!sf.equals(ssf)) {
                // Here the store's name is adopted only before the app has finished initializing.
                // Later, a mismatch is left for other code to handle.
                if (!ISyncrApp.initialized) {
                    prefEditor.putString("syncrFolderName3", ssf);
                    AppUtils.setSyncFolderTransferRequired3(co, true);
                }
            }
            // An id of 0 means unassigned. Once a nonzero id is assigned, it is never replaced
            // here.
            if (ss.getId() == 0) {
                ss.setId(co, new Random().nextInt());
            }
        }
        prefEditor.commit();
    }

    /**
     * Localized counterparts of SYNC_INTERVAL_LABELS in the same order, for display only. The
     * stored value is still the English label that getSyncIntervalMillis matches.
     */
    public static CharSequence[] getIntervalLabels(Context context) {
        return new CharSequence[]{
                context.getString(StringIds.onlyManually), context.getString(StringIds.everyHour), context.getString(StringIds.every4Hours), context.getString(StringIds.every8Hours), context.getString(StringIds.daily),
        };
    }

    public static CharSequence[] getDriveLabels(Context context) {
        return new CharSequence[]{
                context.getString(StringIds.internalMemory), context.getString(StringIds.sdCard),
        };
    }

    public static CharSequence[] getFolderStyleLabels(Context context) {
        return new CharSequence[]{
                context.getString(StringIds.singleFolder), context.getString(StringIds.androidGuideline),
        };
    }

    public static CharSequence[] getScreenPolicyLabels(Context context) {
        return new CharSequence[]{
                context.getString(StringIds.whenScreenOff), context.getString(StringIds.neverWhenPluggedIn), context.getString(StringIds.never),
        };
    }

    public static boolean isSyncOnlyChecked(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("syncOnlyChecked", false);
    }

    public static boolean isSyncAmazonChecked(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("syncAmazonChecked", false);
    }

    public static boolean isDeleteAmazon(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("deleteAmazonKey", false);
    }

    public static boolean isReverseSyncPhotos(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("reversesyncphotos", false);
    }

    public static boolean isDeletePhotos(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("deletephotos", false);
    }

    public static boolean isReverseSyncVideos(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("reversesyncvideos", false);
    }

    public static boolean isDeleteVideos(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("deletevideos", false);
    }

    public static void setDeleteAmazon(Context co, boolean enabled) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("deleteAmazonKey", enabled);
        editor.commit();
    }

    public static boolean isRemovePreviouslySunk2(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("removepreviouslysunk2", false);
    }

    public static boolean isRemovePreviouslySunk3(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("removepreviouslysunk3", false);
    }

    public static void setRemovePreviouslySunk2(Context context, boolean removePreviouslySunk2) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("removepreviouslysunk2", removePreviouslySunk2);
        editor.commit();
    }

    public static void setRemovePreviouslySunk3(Context context, boolean removePreviouslySunk3) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("removepreviouslysunk3", removePreviouslySunk3);
        editor.commit();
    }

    /**
     * The WiFi sync screen's check boxes, paired with the drives as the WiFi sync settings pair
     * them: option one is removepreviouslysunk3 (ready), option two removepreviouslysunk2 (valid).
     * The screen passes its service, null until bound; the application context stands in then.
     */
    public static boolean isOptionOneEnabled(Context co) {
        return isRemovePreviouslySunk3(co != null ? co : ISyncrApp.appContext);
    }

    public static boolean isOptionTwoEnabled(Context co) {
        return isRemovePreviouslySunk2(co != null ? co : ISyncrApp.appContext);
    }

    public static void setOptionOneEnabled(Context co, boolean enabled) {
        setRemovePreviouslySunk3(co != null ? co : ISyncrApp.appContext, enabled);
    }

    public static void setOptionTwoEnabled(Context co, boolean enabled) {
        setRemovePreviouslySunk2(co != null ? co : ISyncrApp.appContext, enabled);
    }

    public static boolean isSyncFolderTransferRequired2(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("syncFolderTransferRequired2", false);
    }

    public static void setSyncFolderTransferRequired2(Context context, boolean syncFolderTransferRequired) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("syncFolderTransferRequired2", syncFolderTransferRequired);
        editor.commit();
    }

    public static boolean isSyncFolderTransferRequired3(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getBoolean("syncFolderTransferRequired3", false);
    }

    public static void setSyncFolderTransferRequired3(Context context, boolean syncFolderTransferRequired) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("syncFolderTransferRequired3", syncFolderTransferRequired);
        editor.commit();
    }

    public static PlaylistSyncDrive getDefaultDrive(Context co, ScanResult storageConfiguration) {
        return isDefaultDriveSdCard(co, storageConfiguration) ? PlaylistSyncDrive.SDCard : PlaylistSyncDrive.Internal;
    }

    /**
     * A saved path takes priority: it means SD card when it matches the ready summary path, and
     * internal when it matches the valid title path, ignoring case. If neither matches, the
     * decision falls to the drive label, and then to whether the SD area is ready. For example,
     * label "Internal Memory" with valid false returns true.
     */
    public static boolean isDefaultDriveSdCard(Context context, ScanResult storageConfig) {
        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(context);
        if (hidden.contains("defaultpathkey")) {
            String path = hidden.getString("defaultpathkey", "");
            if (path.length() > 0 && storageConfig.isReady() && storageConfig.getSummary().equalsIgnoreCase(path)) {
                // saved path is the SD card
                return true;
            }
            if (storageConfig.isValid() && storageConfig.getTitle().equalsIgnoreCase(path)) {
                // saved path is internal storage
                return false;
            }
        }

        // The "SD Card" label means SD when it is ready. Any other label means internal unless
        // internal storage is not valid.
        if (hidden.contains("defaultdrivekey")) {
            String defaultPref = hidden.getString("defaultdrivekey", "");
            if (defaultPref.equals(DRIVE_LABELS[1])) {
                return storageConfig.isReady();
            } else {
                return !storageConfig.isValid();
            }
        }
        // With no saved path match and no label stored, the SD card is the default whenever it is
        // ready.
        return storageConfig.isReady();
    }


    /**
     * Saves the scanned summary path for external or the title path otherwise.
     * isDefaultDriveSdCard compares these paths, so a later change in the scan's paths stops them
     * matching.
     */
    public static void saveDefaultPath(Context context, boolean external) {
        ScanResult storageConfiguration = StorageConfig.scanStorage(context);
        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = hidden.edit();
        if (external) {
            editor.putString("defaultpathkey", storageConfiguration.getSummary());
        } else {
            editor.putString("defaultpathkey", storageConfiguration.getTitle());
        }
        editor.commit();
    }

    /**
     * initDefaults seeds "Only Manually" too, so the stored string is expected to be one of
     * SYNC_INTERVAL_LABELS.
     */
    public static String getSyncInterval(Context context) {
        String curInterval = PreferenceManager.getDefaultSharedPreferences(context).getString("synchronizationInterval", "Only Manually");
        return curInterval;
    }

    /**
     * Matches the stored label against SYNC_INTERVAL_LABELS exactly. "Daily" is position 4 and
     * gives 86,400,000 ms, while an unknown or translated string gives -1, the same as manual
     * only.
     */
    public static long getSyncIntervalMillis(Context context) {
        String curInterval = AppUtils.getSyncInterval(context);
        int index = 0;
        for (CharSequence label : SYNC_INTERVAL_LABELS) {
            if (curInterval.equals(label)) {
                return SYNC_INTERVAL_MILLIS[index];
            }
            index++;
        }
        return -1L;
    }

    /**
     * initDefaults seeds "00:00", so this "12am" fallback is returned only while the key is
     * absent.
     */
    public static String getSyncTime(Context context) {
        String curInterval = PreferenceManager.getDefaultSharedPreferences(context).getString("synchronizationtime", "12am");
        return curInterval;
    }

    /**
     * For example, "Aggressive" is at position 1 and gives aggressiveValues[1] = 50.
     */
    public static int getAggressiveLevel(Context context) {
        String curInterval = PreferenceManager.getDefaultSharedPreferences(context).getString("beaggressive", "Normal");
        int index = 0;
        for (CharSequence label : AGGRESSIVE_LABELS) {
            if (curInterval.equals(label)) {
                return AppUtils.aggressiveValues[index];
            }
            index++;
        }
        // Reached only when the stored string is neither label.
        return 4;
    }

    public static boolean isWifiNotifications(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wifi_notifications_key", true);
    }

    /**
     * Reads the JSON saved by saveKnownPlaylists under "knownplaylists2" plus the host
     * description. The "Count" field is ignored. Malformed JSON is logged, and the playlists
     * parsed before the error are returned, or an empty list when none were.
     */
    public static synchronized List getKnownPlaylists(Context co, HostInfo hi) {
        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
        List pstr = new ArrayList();
        String json = hidden.getString("knownplaylists2" + hi.describeAsString(), "");
        if (!json.equals("")) {
            try {
                JSONObject jo = new JSONObject(json);
                JSONArray ja = jo.getJSONArray("Playlists");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject entry = (JSONObject) ja.get(i);
                    pstr.add(new Playlist(entry));
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return pstr;
    }

    /**
     * Stores {"Count": n, "Playlists": [...]}, with each element from Playlist.toJson, under a key
     * made from the host description. Indenting by 4 only affects the stored text. A JSON error is
     * logged and leaves the previous value in place.
     */
    public static synchronized void saveKnownPlaylists(Context co, HostInfo hi, List pl) {
        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);

        try {
            JSONObject jo = new JSONObject();
            jo.put("Count", pl.size());

            JSONArray pa = new JSONArray();
            Iterator it = pl.iterator();
            while (it.hasNext()) {
                Playlist pname = (Playlist) it.next();
                pa.put(pname.toJson());
            }
            jo.put("Playlists", pa);
            SharedPreferences.Editor prefEditor = hidden.edit();
            prefEditor.putString("knownplaylists2" + hi.describeAsString(), jo.toString(4));
            prefEditor.commit();
        } catch (JSONException e) {
            ErrorLogger.logMessage(e.toString());
        }
    }

    /**
     * Rebuilds the playlist-to-drive map for a host. A non-empty legacy "playlists" entry takes
     * priority. Otherwise the JSON "playlists2" entry is read. Any failure is logged, and the
     * pairs read before it are returned.
     */
    public static synchronized Map getPlaylistDrives(Context co, HostInfo hi) {
        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
        Map playlistDrives = new HashMap();

        try {
            // savePlaylistDrives empties this legacy key after writing the JSON form, so once a
            // host has been saved in the new format this branch is skipped.
            String summary = hidden.getString("playlists" + hi.describeAsString(), "");
            if (summary.equals("")) {
                // Lets now try grabbing the new format
                String json = hidden.getString("playlists2" + hi.describeAsString(), "");
                if (!json.equals("")) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        JSONArray ja = jo.getJSONArray("Playlists");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject entry = (JSONObject) ja.get(i);
                            String dristr = entry.getString("Drive");

                            // valueOf throws for an unknown drive name. That is not a
                            // JSONException, so the outer handler catches it and the remaining
                            // entries are skipped.
                            PlaylistSyncDrive drive = PlaylistSyncDrive.valueOf(dristr);
                            Playlist playlist = new Playlist(entry);
                            playlistDrives.put(playlist, drive);
                        }
                    } catch (JSONException e) {
                        ErrorLogger.logMessage(e.toString());
                    }
                } else {
                    ErrorLogger.logMessage("Json is blank");
                }
            } else {
                // Each legacy line is a hash, a colon and a drive name, such as "ab12:SDCard",
                // which becomes Playlist("ab12") on SDCard. Splitting at the last occurrence keeps
                // any earlier colons in the hash. Lines with no known suffix are ignored.
                for (String smry : summary.split("\n")) {
                    if (smry.endsWith(DEFAULT_DRIVE_SUFFIX)) {
                        String hash = smry.substring(0, smry.lastIndexOf(DEFAULT_DRIVE_SUFFIX));
                        playlistDrives.put(new Playlist(hash), PlaylistSyncDrive.Default);
                    } else if (smry.endsWith(INTERNAL_DRIVE_SUFFIX)) {
                        String hash = smry.substring(0, smry.lastIndexOf(INTERNAL_DRIVE_SUFFIX));
                        playlistDrives.put(new Playlist(hash), PlaylistSyncDrive.Internal);
                    } else if (smry.endsWith(SDCARD_DRIVE_SUFFIX)) {
                        String hash = smry.substring(0, smry.lastIndexOf(SDCARD_DRIVE_SUFFIX));
                        playlistDrives.put(new Playlist(hash), PlaylistSyncDrive.SDCard);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
        return playlistDrives;
    }

    /**
     * Writes the map in the JSON form read by getPlaylistDrives, with a "Drive" field added to
     * each playlist's JSON. The legacy key is blanked in the same commit so the new form is read
     * from then on.
     */
    public static synchronized void savePlaylistDrives(Context co, HostInfo hi, Map plm) {
        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
        try {
            JSONObject jo = new JSONObject();
            jo.put("Count", plm.size());

            JSONArray pa = new JSONArray();
            Iterator it = plm.keySet().iterator();
            while (it.hasNext()) {
                Playlist pname = (Playlist) it.next();
                PlaylistSyncDrive ip = (PlaylistSyncDrive) plm.get(pname);
                // A playlist mapped to null is stored as Default, so the saved map never has a
                // missing drive.
                if (ip == null) {
                    ip = PlaylistSyncDrive.Default;
                }
                JSONObject obj = pname.toJson();
                obj.put("Drive", ip.name());
                pa.put(obj);
            }
            jo.put("Playlists", pa);
            SharedPreferences.Editor prefEditor = hidden.edit();
            prefEditor.putString("playlists2" + hi.describeAsString(), jo.toString(4));
            prefEditor.putString("playlists" + hi.describeAsString(), "");
            prefEditor.commit();
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static synchronized List getManualHostInfos(Context co) {
        return loadList(co, "hostinfolistmanual");
    }

    /**
     * Rewrites the file only when the host was present, using the host's equals for the match.
     */
    public static synchronized void removeManualHost(Context co, HostInfo hi) {
        List original = loadList(co, "hostinfolistmanual");
        if (original.contains(hi)) {
            original.remove(hi);
            saveList(co, original, "hostinfolistmanual");
        }
    }

    /**
     * Removing an equal entry before appending moves a re-added host to the end and keeps the list
     * free of duplicates.
     */
    public static synchronized void addManualHost(Context co, HostInfo hi) {
        List original = loadList(co, "hostinfolistmanual");
        if (original.contains(hi)) {
            original.remove(hi);
        }
        original.add(hi);
        saveList(co, original, "hostinfolistmanual");
    }

    public static synchronized List getHostInfos(Context co) {
        return loadList(co, "hostinfolist");
    }

    /**
     * Records a host in the automatic host list. If either remove-previously-synced flag is set,
     * the method starts from an empty list, so the saved file ends up holding only this host.
     */
    public static synchronized void addHostInfo(Context co, HostInfo hi) {
        List original;
        if (AppUtils.isRemovePreviouslySunk2(co) || AppUtils.isRemovePreviouslySunk3(co)) {
            original = new ArrayList();
        } else {
            original = loadList(co, "hostinfolist");
        }
        // An equal host is replaced and moved to the end only when its network details differ.
        // Otherwise nothing is written.
        if (original.contains(hi)) {
            HostInfo shi = (HostInfo) original.get(original.indexOf(hi));
            if (!shi.networkEquals(hi)) {
                original.remove(hi);
                original.add(hi);
                saveList(co, original, "hostinfolist");
            }
        } else {
            original.add(hi);
            saveList(co, original, "hostinfolist");
        }
    }

    /**
     * Reads a serialized List from an app-private file under fileLock. A missing file gives an
     * empty list. A file that fails to open, deserialize or cast is deleted, and an empty list is
     * returned.
     */
    private static List loadList(Context co, String fileName) {
        List result = null;
        fileLock.lock();
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // The existence check avoids an exception for the normal case of no saved hosts.
            if (co.getFileStreamPath(fileName).exists()) {
                fis = co.openFileInput(fileName);
                ois = new ObjectInputStream(fis);
                result = (List) ois.readObject();
                ois.close();
                fis.close();
            }
        } catch (Exception e) {
            closeQuietly(ois);
            closeQuietly(fis);
            // Deleting the unreadable file means the next load starts fresh instead of failing
            // again.
            co.deleteFile(fileName);
        } finally {
            fileLock.unlock();
        }
        // Callers always receive a modifiable list, never null.
        if (result == null) {
            result = new ArrayList();
        }
        return result;
    }

    /**
     * The old file is deleted first. A null or empty list leaves no file, which loadList reads as
     * empty. A failed write is logged and its partial file deleted, and a file that cannot be read
     * back is deleted by loadList.
     */
    private static void saveList(Context co, List hostList, String fileName) {
        fileLock.lock();
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Deleting before writing means a null or empty list leaves no file at all.
            co.deleteFile(fileName);
            if (hostList != null) {
                if (hostList.size() > 0) {
                    fos = co.openFileOutput(fileName, Context.MODE_PRIVATE);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(hostList);
                    oos.close();
                    fos.close();
                }
            }
        } catch (Exception e) {
            closeQuietly(oos);
            closeQuietly(fos);
            co.deleteFile(fileName);
            ErrorLogger.logException(e);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Used on the error paths, where a close failure would otherwise hide the original exception.
     * Close errors are ignored.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    public static String getSyncrFolderName(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getString("syncrFolderName2", "syncr");
    }

    public static String getSyncrFolderName3(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getString("syncrFolderName3", "syncr");
    }

    /**
     * Empty names are ignored, so these setters never store a blank folder name. A null name
     * throws.
     */
    public static void setSyncrFolderName2(String folderName, Context co) {
        if (folderName.length() > 0) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("syncrFolderName2", folderName);
            editor.commit();
        }
    }

    public static void setSyncrFolderName3(String folderName, Context co) {
        if (folderName.length() > 0) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("syncrFolderName3", folderName);
            editor.commit();
        }
    }

    public static String getAmazonFolderName(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getString("amazonFolderName", "amazonmp3");
    }

    public static void setAmazonFolderName(String folderName, Context co) {
        if (folderName.length() > 0) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("amazonFolderName", folderName);
            editor.commit();
        }
    }

    /**
     * Treats a stored empty string the same as a missing key, since getString's default only
     * covers the missing case.
     */
    public static String getLastSyncrFolderName2(Context co) {
        String lastFolder = PreferenceManager.getDefaultSharedPreferences(co).getString("lastSyncrFolderName2", "syncr");
        return lastFolder.length() == 0 ? "syncr" : lastFolder;
    }

    public static String getLastSyncrFolderName3(Context co) {
        String lastFolder = PreferenceManager.getDefaultSharedPreferences(co).getString("lastSyncrFolderName3", "syncr");
        return lastFolder.length() == 0 ? "syncr" : lastFolder;
    }

    public static void setLastSyncrFolderName2(String folderName, Context co) {
        if (folderName.length() > 0) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("lastSyncrFolderName2", folderName);
            editor.commit();
        }
    }

    public static void setLastSyncrFolderName3(String folderName, Context co) {
        if (folderName.length() > 0) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("lastSyncrFolderName3", folderName);
            editor.commit();
        }
    }

    public static String getLastAmazonFolderName(Context co) {
        String lastFolder = PreferenceManager.getDefaultSharedPreferences(co).getString("lastAmazonFolderName", "amazonmp3");
        return lastFolder.length() == 0 ? "amazonmp3" : lastFolder;
    }

    public static void setSyncStatus(Context co, String syncStatus) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("syncStatusKey", syncStatus);
        editor.commit();
    }

    public static String getSyncStatus(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getString("syncStatusKey", co.getString(StringIds.syncStatusDefault));
    }

    /**
     * Reads the plain form stored by savePlainPassword. A missing or empty value yields
     * "Password".
     */
    public static String getPassword(HostInfo hi, Context co) {
        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
        String pass = hidden.getString(plainKeyFor(hi), "Password");
        if (pass.length() == 0) {
            pass = "Password";
        }
        return pass;
    }

    /**
     * Empty passwords or a null host are skipped, leaving any earlier stored value in place.
     */
    private static void savePlainPassword(HostInfo hi, String password, Context co) {
        if (password.length() > 0 && hi != null) {
            SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
            SharedPreferences.Editor prefEditor = hidden.edit();
            prefEditor.putString(plainKeyFor(hi), password);
            prefEditor.commit();
        }
    }

    /**
     * Compares a key, given as prompt or read from the stored "sk" setting when prompt is null,
     * with a value looked up per Google account name. It sets validated to false once they match.
     * The method does nothing for a null context or when validated is already false.
     */
    public static final void validateKey(Context co, String prompt) {
        if (co == null) {
            return;
        }
        if (AppUtils.validated) {
            try {
                for (String email : AccountUtils.getGoogleAccountNames(co)) {
                    // The lookup key is the account name trimmed and lowercased with US locale
                    // rules, so case and surrounding spaces in the account name do not matter.
                    final StringTable st = new StringTable("com.valrezo.iSyncr");
                    String sk = st.lookup(email.trim().toLowerCase(Locale.US));
                    // A looked-up value longer than 16 characters is cut to 16 characters. For
                    // length 20, these are characters 0 to 7 plus characters 10 to 17, dropping 8,
                    // 9, 18 and 19.
                    if (sk.length() > 16) {
                        int length = sk.length();
                        sk = sk.substring(0, 8) + sk.substring(length - 8 - 2, length - 2);
                    }
                    // After the first account, prompt is no longer null, so the stored key is read
                    // at most once per call.
                    if (prompt == null) {
                        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
                        prompt = hidden.getString("sk", "");
                    }

                    prompt = prompt.trim().toLowerCase(Locale.US);
                    sk = sk.toLowerCase(Locale.US);

                    AppUtils.validated = true;
                    // validated becomes false only when both strings have the same length and
                    // every position is equal or a look-alike pair. A single other difference sets
                    // it back to true and stops the comparison.
                    if (prompt.length() == sk.length()) {
                        AppUtils.validated = false;
                        for (int i = 0; i < prompt.length(); i++) {
                            char s1 = sk.charAt(i);
                            char s0 = prompt.charAt(i);
                            if (s1 == s0) {
                                continue;
                            } else {
                                // look-alike characters count as equal
                                if (((s1 == '1' || s1 == 'l' || s1 == 'I') && (s0 == '1' || s0 == 'l' || s0 == 'I'))) {
                                    continue;
                                }
                                if (((s1 == '0' || s1 == 'o') && (s0 == '0' || s0 == 'o'))) {
                                    continue;
                                }
                                AppUtils.validated = true;
                                break;
                            }
                        }
                    }
                    if (AppUtils.validated) {
                        // do nothing
                    }
                    // The first matching account ends the search. Otherwise the next account name
                    // is tried with the same prompt.
                    if (!AppUtils.validated) {
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as in the account lookup, is only printed, leaving validated
                // at whatever it held at that point.
                e.printStackTrace();
            }
        }
    }

    public static boolean isKso(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kso", false);
    }

    public static boolean isKat(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kat", false);
    }

    public static void markKat(ActivityMain co) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("kat", true);
        editor.commit();
    }

    public static boolean isUsp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usp", true);
    }

    public static void setUsp(Context context, boolean isUsp) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("usp", isUsp);
        editor.commit();
    }

    public static String getFuu(Context co) {
        return PreferenceManager.getDefaultSharedPreferences(co).getString("fuu", "");
    }

    public static void setFuu(Context co, String fuu) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(co);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("fuu", fuu);
        editor.commit();
    }

    /**
     * Picks a value from 0 to 3 at random on first use and stores it, so every later call returns
     * the same number.
     */
    public static int getBss(Context co) {
        SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
        int bss = hidden.getInt("bss", -1);

        if (bss == -1) {
            Random rand = new Random();
            int[] sar = new int[]{0, 1, 2, 3};
            int randomNumber = sar[rand.nextInt(sar.length)];
            SharedPreferences.Editor prefEditor = hidden.edit();
            prefEditor.putInt("bss", randomNumber);
            prefEditor.commit();
            bss = randomNumber;
        }
        return bss;
    }

    /**
     * Returns the SHA-512 salted form stored for the host. It falls back to the hash of "Password"
     * when none is stored or the stored value is empty, and returns null if the hash algorithm is
     * unavailable.
     */
    public static String getPasswordHash(HostInfo hi, Context co) {
        String pass = null;
        try {
            migratePassword(hi, co);
            SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
            // Calling migratePassword first makes a stored plain password take effect here, since
            // its hash replaces the stored one.
            pass = HashUtils.hashSha512WithSalt("Password");
            String storedPass = hidden.getString(hashKeyFor(hi), pass);
            if (storedPass.length() != 0) {
                pass = storedPass;
            }
        } catch (NoSuchAlgorithmException ex) {
            Logger.logException(ex);
            pass = null;
        }
        return pass;
    }

    /**
     * Same scheme as getPasswordHash, but it uses hashWithSalt and the "h5pk" key.
     */
    public static String getPasswordEncrypted(HostInfo hi, Context co) {
        String pass = null;
        try {
            migratePassword(hi, co);
            SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
            pass = HashUtils.hashWithSalt("Password");
            String storedPass = hidden.getString(encryptedKeyFor(hi), pass);
            if (storedPass.length() != 0) {
                pass = storedPass;
            }
        } catch (NoSuchAlgorithmException ex) {
            Logger.logException(ex);
            pass = null;
        }
        return pass;
    }

    /**
     * Both calls also store the plain password and run migratePassword, so one call updates all
     * three stored forms.
     */
    public static void savePassword(HostInfo hi, String password, Activity co) {
        savePasswordHash(hi, password, co);
        savePasswordEncrypted(hi, password, co);
    }

    /**
     * Stores the plain password, lets migratePassword derive both hashes from it, and then writes
     * the SHA-512 form again directly. With an empty password the plain form is not written, so
     * migration works from any earlier plain value.
     */
    public static void savePasswordHash(HostInfo hi, String password, Context co) {
        try {
            savePlainPassword(hi, password, co);
            migratePassword(hi, co);
            if (password.length() > 0) {
                String hpass = HashUtils.hashSha512WithSalt(password);
                SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
                SharedPreferences.Editor prefEditor = hidden.edit();
                prefEditor.putString(hashKeyFor(hi), hpass);
                prefEditor.commit();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public static void savePasswordEncrypted(HostInfo hi, String password, Context co) {
        try {
            savePlainPassword(hi, password, co);
            migratePassword(hi, co);
            if (password.length() > 0) {
                String hpass = HashUtils.hashWithSalt(password);
                SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
                SharedPreferences.Editor prefEditor = hidden.edit();
                prefEditor.putString(encryptedKeyFor(hi), hpass);
                prefEditor.commit();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Whenever a plain password is stored for the host, both hashed forms are recomputed from it
     * and overwritten. The plain key is not removed, so this happens on every call.
     */
    private static void migratePassword(HostInfo hi, Context co) {
        try {
            SharedPreferences hidden = PreferenceManager.getDefaultSharedPreferences(co);
            // Hosts with no plain password keep their existing hashed forms.
            if (hidden.contains(plainKeyFor(hi))) {

                String hashKey = hashKeyFor(hi);
                String encryptedKey = encryptedKeyFor(hi);
                String plainPass = hidden.getString(plainKeyFor(hi), "Password");
                String hashPass = HashUtils.hashSha512WithSalt(plainPass);
                String encryptedPass = HashUtils.hashWithSalt(plainPass);

                SharedPreferences.Editor prefEditor = hidden.edit();
                prefEditor.putString(hashKey, hashPass);
                prefEditor.putString(encryptedKey, encryptedPass);
                prefEditor.commit();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The three password keys differ only by suffix on the host description, so every stored form
     * for one host depends on that description staying the same.
     */
    private static String hashKeyFor(HostInfo hi) {
        return hi.describeAsString() + "hpk";
    }

    private static String encryptedKeyFor(HostInfo hi) {
        return hi.describeAsString() + "h5pk";
    }

    private static String plainKeyFor(HostInfo hi) {
        return hi.describeAsString() + "password";
    }

    /**
     * Hosts that VersionChecks does not report as newer than 4.0.2 get the plain password. Newer
     * hosts get the SHA-512 salted hash.
     */
    public static String getStoredPassword(HostInfo hi, Context co) {
        boolean hashlessMode = !VersionChecks.isNewerThan4_0_2(hi);
        String hpass = null;
        if (hashlessMode) {
            hpass = getPassword(hi, co);
        } else {
            hpass = getPasswordHash(hi, co);
        }
        return hpass;
    }

    /**
     * The order matters: findReceiverIndex and getSelectedReceiver return the first entry with a
     * given service package, getDefaultReceiver and getAlternativeReceiver prefer earlier entries,
     * and getAvailableReceivers matches earlier entries first. The table holds 30 entries, indexed
     * 0 to 29.
     */
    public final static PlayerInfo[] MEDIA_RECEIVERS = new PlayerInfo[]{
            // 0
            new BasicPlayerInfo(),
            new AndroidMusicInfo(),
            new GoogleMusicInfo(),
            new CloudSkipperInfo(),
            new SamsungMusicInfo(),
            // 5
            new AospMusicInfo(),
            new SamsungMusicLegacyInfo(),
            new ThirdPartyPlayerInfo(),
            new DoubleTwistInfo(),
            new DellMusicInfo(),
            // 10
            new HtcMusicPlayerInfo(),
            new GenericPlayerInfo(),
            new UberMusicInfo(),
            new LithiumPlayerInfo(),
            new IiivPlayerInfo(),
            // 15
            new MeridianPlayerInfo(),
            new ConservativeMeridianPlayerInfo(),
            new MixzingPlayerInfo(),
            new FolderPlayerInfo(),
            new AudiobookPlayerInfo(),
            // 20
            new MiuiPlayerInfo(),
            new RbMPlayerInfo(),
            new PlayerProInfo(),
            new ProPlayerTrialInfo(),
            new PowerAmpInfo(),
            // 25
            new WinampInfo(),
            new ZimmeInfo(),
            new GoogleMusicAltInfo(),
            new AnotherMusicPlayerInfo(),
            new SonyEricssonMusicInfo(),
            // 30
    };

    static {
        // Runs once per class load, so the first use of any AppUtils member starts a StartupTask
        // on its own thread without waiting for it.
        StartupTask task = new StartupTask();
        Thread thread = new Thread(task);
        thread.start();
    }
}
