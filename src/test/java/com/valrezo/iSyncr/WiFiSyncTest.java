/*
 * End-to-end tests of WiFi sync driven through the app's own screens: each test taps texts in
 * ActivityMain and its dialogs while a DesktopHost serves a temporary library folder on a local
 * port. setUp clears the storage root and the static caches and host lists the process keeps,
 * writes the library (playlist Road with three songs and AlbumArt.jpg, Chill with Calm and an
 * empty Gone), starts the host and registers ISyncrWiFiService through ServiceHost. The helpers at
 * the end find views across every shown window, tap them as list item clicks or plain clicks, and
 * pump ServiceHost and the main looper until a condition holds. Results are read back from the
 * files under syncr, the schedule in AppUtils and the recorded sync status.
 */
package com.valrezo.iSyncr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valrezo.iSyncr.WiFi.BootCompleteReceiver;
import com.valrezo.iSyncr.WiFi.HostInfo;
import com.valrezo.iSyncr.WiFi.HostTrack;
import com.valrezo.iSyncr.WiFi.ISyncrWiFiService;
import com.valrezo.iSyncr.WiFi.Playlist;
import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.mediaWidget.Phone;
import com.valrezo.tools.StorageVolumeScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stub.host.DesktopHost;
import stub.media.MediaProviderStub;
import stub.phone.SdCard;
import stub.phone.ServiceHost;

/** The WiFi sync jobs, run from the start screen against the desktop-host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSyncTest {
    /**
     * Holds the library folder and other per-test files; root is taken from elsewhere.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * External storage root, read from the scanner's private static field; synced files land under
     * syncr inside it.
     */
    private File root;
    private File syncr;
    private File library;
    /**
     * Started in setUp and stopped in tearDown; port is where it listens.
     */
    private DesktopHost host;
    private int port;
    /**
     * The registered sync service, destroyed in tearDown after the host stops.
     */
    private ISyncrWiFiService service;
    /**
     * Null when a test has already destroyed the activity itself, so tearDown does not destroy it
     * twice.
     */
    private ActivityController<ActivityMain> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registered first so MediaStore calls made by the app and by the tests reach a provider.
        MediaProviderStub.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File((String) ReflectionHelpers.getStaticField(StorageVolumeScanner.class, "externalRoot"));
        syncr = new File(root, "syncr");
        // root does not come from tmp, so files left by an earlier test are removed before it is
        // recreated.
        delete(root);
        root.mkdirs();
        // StatFs numbers for root make free-space checks see a volume with room;
        // StorageConfig.reset then scans again with them.
        ShadowStatFs.registerStats(root, 100000, 50000, 50000);
        StorageConfig.reset(app);
        // HostTrack caches, the fragment's host list and the open host are static, so they are
        // reset to keep one test's host out of the next.
        HostTrack.clearInstanceCache();
        HostTrack.clearDriveCaches();
        WiFiSyncFragment.hostList.clear(); // the process's state from an earlier test's host
        SyncFragment.hostInfo = null;
        library = tmp.newFolder("Library");
        // Sizes 1001 to 1003 give each song different bytes, since write seeds its pattern with
        // the size.
        for (int i = 1; i <= 3; i++) write(new File(library, "playlists/Road/Band A - Song " + i + ".mp3"), 1000 + i);
        write(new File(library, "playlists/Road/AlbumArt.jpg"), 2000);
        write(new File(library, "playlists/Chill/Band B - Calm.mp3"), 700);
        // An empty file, which the track browser later marks as not found on the host.
        write(new File(library, "playlists/Chill/Band B - Gone.mp3"), 0);
        host = new DesktopHost(library);
        port = host.start();
        service = ServiceHost.register(ISyncrWiFiService.class);
    }

    @After
    public void tearDown() throws Exception {
        // The service's static run lock is held while a sync runs; waiting for it keeps a sync
        // thread from outliving the host and the root deleted below.
        ReentrantLock runLock = ReflectionHelpers.getStaticField(ISyncrWiFiService.class, "runLock");
        waitFor(() -> !runLock.isLocked());
        host.stop();
        if (controller != null) controller.pause().stop().destroy();
        service.onDestroy();
        delete(root);
    }

    /** The user starts the app and picks WiFi sync. */
    void startApp() throws Exception {
        // setup() takes the activity through create, start and resume; an OK button, if one shows,
        // is tapped to clear a dialog before WiFi sync is picked.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        settle();
        if (texts().contains("OK")) tap("OK");
        tap("WiFi sync");
    }

    /** A host added earlier, opened from the host list. */
    void openHost() throws Exception {
        // Saved as a manual host first, so the host list shows it under the library name the host
        // reports, Library; tapping it loads the playlists.
        AppUtils.addManualHost(app, new HostInfo("127.0.0.1", String.valueOf(port)));
        startApp();
        waitFor(() -> texts().contains("Library"));
        tap("Library");
        waitFor(() -> texts().contains("Road"));
    }

    @Test
    public void addHostByHand() throws Exception {
        startApp();
        enterHost("", 80); // no address: the dialog says what it needs, then asks again
        assertTrue(texts().contains(app.getString(StringIds.infoMessage)));
        tap("OK");
        int dead;
        // Binding port 0 and closing the socket gives a free port nothing listens on, so the
        // connection fails.
        try (ServerSocket s = new ServerSocket(0)) { dead = s.getLocalPort(); }
        enterHost("127.0.0.1", dead);
        String failed = app.getString(StringIds.finishTitle);
        waitFor(() -> texts().contains(failed));
        // A host that could not be reached is not saved.
        assertTrue(AppUtils.getManualHostInfos(app).isEmpty());
        tap("OK"); // after an error the code closes the screen
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // A fresh activity, since the failed one finished.
        startApp();
        enterHost("127.0.0.1", port);
        waitFor(() -> texts().contains("Road") && texts().contains("Chill"));
        // The saved host takes its library name from the host's answer and keeps the port and
        // single IP that were entered.
        List<HostInfo> saved = AppUtils.getManualHostInfos(app);
        assertEquals(1, saved.size());
        assertEquals("Library", saved.get(0).getHostLibraryName());
        assertEquals(port, saved.get(0).getPort());
        assertEquals("[127.0.0.1]", saved.get(0).getIPs().toString());
    }

    /**
     * Types an address and port into the host dialog and confirms it.
     */
    void enterHost(String ip, int p) throws Exception {
        // The dialog is opened from the list footer only when its title is not already showing, as
        // after the empty-address message.
        if (!texts().contains(app.getString(StringIds.hostTitle))) tap(app.getString(StringIds.hostListFooter));
        ((EditText) findView(ViewIds.hostName)).setText(ip);
        ((EditText) findView(ViewIds.hostAddress)).setText(String.valueOf(p));
        tap("OK");
    }

    /**
     * Tapping a row schedules that playlist on the Default drive; the header row schedules every
     * playlist, and a second tap clears them all.
     */
    @Test
    public void scheduleChangesFromThePlaylistList() throws Exception {
        openHost();
        tap("Road");
        waitFor(() -> "{Road=Default}".equals(scheduled()));
        tapHeader(); // the all-playlists row: schedule every playlist
        waitFor(() -> "{Chill=Default, Road=Default}".equals(scheduled()));
        tapHeader(); // again: everything back to unscheduled
        waitFor(() -> "{}".equals(scheduled()));
        tap("Chill");
        waitFor(() -> "{Chill=Default}".equals(scheduled()));
    }

    /**
     * With an SD card present, each menu entry on a playlist sets its drive in the schedule, the
     * browse entry opens the track browser, and a sync writes each playlist to its own volume.
     */
    @Test
    @Config(shadows = SdCard.class)
    public void quickActionsPickTheDrive() throws Exception {
        // The cached secondary path is cleared so the next storage scan picks up the card.
        ReflectionHelpers.setStaticField(com.valrezo.tools.ExternalStorage.class, "secondaryPath", null);
        File card = tmp.newFolder("sdcard1");
        // The card gets its own StatFs numbers so it counts as a volume with free space.
        ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        SdCard.insert(card);
        StorageConfig.reset(app);
        try {
            openHost();
            String[][] steps = {{app.getString(StringIds.syncToSdCard), "{Road=SDCard}"},
                    {app.getString(StringIds.syncToInternal), "{Road=Internal}"}, {app.getString(StringIds.removePlaylist), "{}"},
                    {app.getString(StringIds.syncToDefault), "{Road=Default}"}, {app.getString(StringIds.browseTracks), "{Road=Default}"}};
            // Steps run in order on Road, each waiting for its expected schedule: removal empties
            // it and browsing leaves Default in place.
            for (String[] step : steps) quickAction("Road", step[0], step[1]);
            // The browse entry starts the track browser instead of changing the schedule, with the
            // playlist in the Playlist extra.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent browse = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityTrackSyncBrowser.class.getName(), browse.getComponent().getClassName());
            assertEquals("Road", ((Playlist) browse.getParcelableExtra("Playlist")).name);

            // each playlist to its own volume, then "Sync now"
            quickAction("Chill", app.getString(StringIds.syncToSdCard), "{Chill=SDCard, Road=Default}");
            quickAction("Road", app.getString(StringIds.syncToInternal), "{Chill=SDCard, Road=Internal}");
            tap(app.getString(valrezo.R.string.sync_button));
            waitFor(() -> !ISyncrWiFiService.isSyncing() && app.getString(StringIds.syncCompleted).equals(status()));
            // Road, set to Internal, lands under root's syncr; Chill, set to SDCard, lands under
            // the card's own syncr folder.
            assertTrue(new File(syncr, "Band A/Road/Band A - Song 1.mp3").exists());
            assertArrayEquals(bytes(new File(library, "playlists/Chill/Band B - Calm.mp3")), bytes(new File(card, "syncr/Band B/Chill/Band B - Calm.mp3")));
        } finally {
            // Both cached paths are cleared even when an assert fails, so later tests do not see
            // the card.
            ReflectionHelpers.setStaticField(com.valrezo.tools.ExternalStorage.class, "secondaryPath", null);
            ReflectionHelpers.setStaticField(com.valrezo.tools.ExternalStorage.class, "primaryPath", null); // the card's folder, cached by the scan
        }
    }

    /** A tap on a playlist, then on an entry of the menu it opens. */
    void quickAction(String playlist, String action, String expected) throws Exception {
        tap(playlist);
        waitFor(() -> texts().contains(action));
        // Climbs from the entry's text to the row directly under the menu's AdapterView, so the
        // click carries a view and position the menu knows.
        View row = find(action);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        View item = row;
        AdapterView<?> menu = (AdapterView<?>) row.getParent();
        // the touch reaches the menu on the thread that showed it
        menu.post(() -> menu.performItemClick(item, menu.getPositionForView(item), 0));
        // The menu action is done once the schedule string matches.
        waitFor(() -> expected.equals(scheduled()));
    }

    /** The status icon a track row shows. */
    static android.graphics.Bitmap icon(android.widget.ListView list, int row) {
        // getView with no recycled view builds the row from the adapter's current data, so the
        // icon shows the track's present state.
        View v = list.getAdapter().getView(row, null, list);
        // Callers compare the bitmap by identity with TrackSyncFragment's shared icons.
        return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v.findViewById(ViewIds.trackStatusIcon)).getDrawable()).getBitmap();
    }

    void tapHeader() throws Exception {
        // The header's text depends on whether any playlist is still unscheduled, so whichever of
        // the two texts shows is tapped.
        String some = app.getString(StringIds.headerSomethingToAdd);
        tap(texts().contains(some) ? some : app.getString(StringIds.headerNothingToAdd));
    }

    /** The schedule the app keeps for the open host: playlist name = drive, sorted. */
    String scheduled() {
        Map<?, ?> drives = AppUtils.getPlaylistDrives(app, SyncFragment.hostInfo);
        // A TreeMap sorts by playlist name, so the same schedule always gives the same string,
        // such as {Chill=Default, Road=Default}.
        java.util.TreeMap<String, String> m = new java.util.TreeMap<>();
        for (Map.Entry<?, ?> e : drives.entrySet()) m.put(((Playlist) e.getKey()).name, String.valueOf(e.getValue()));
        return m.toString();
    }

    @Test
    public void browsePlaylistTracks() throws Exception {
        openHost();
        // A long tap starts the track browser; the started intent is taken and used to build that
        // activity here, since Robolectric does not launch it.
        longTap("Chill");
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityTrackSyncBrowser.class.getName(), browse.getComponent().getClassName());
        ActivityController<ActivityTrackSyncBrowser> tracks = Robolectric.buildActivity(ActivityTrackSyncBrowser.class, browse).setup();
        waitFor(() -> texts().contains("Calm") && texts().contains("Gone"));
        android.widget.ListView list = (android.widget.ListView) tracks.get().findViewById(ViewIds.trackList);
        // Row 0 is Calm, not synced yet; row 1 is Gone, the empty file, shown as blocked.
        assertTrue(icon(list, 0) == TrackSyncFragment.noIcon && icon(list, 1) == TrackSyncFragment.blockedIcon);
        tap("Calm"); // not synced yet: nothing to explain
        assertFalse(texts().contains(app.getString(StringIds.notFoundTrackTitle)));
        tap("Gone"); // an empty file on the host: not found there
        assertTrue(texts().contains(app.getString(StringIds.notFoundTrackTitle)));
        tap("OK");
        tracks.pause().stop().destroy();
    }

    @Test
    public void syncScheduledPlaylists() throws Exception {
        openHost();
        tap("Road");
        waitFor(() -> "{Road=Default}".equals(scheduled()));
        // Each file is held 700 ms so the foreground notification can be sampled while tracks are
        // in flight.
        host.setFilePause(700);
        tap(app.getString(valrezo.R.string.sync_button));
        List<String> notified = new ArrayList<>();
        // Every poll keeps the texts of the latest foreground notification, so progress seen at
        // any moment counts.
        waitFor(() -> {
            Notification n = shadowOf(service).getLastForegroundNotification();
            if (n != null) notified.addAll(texts(n.contentView.apply(app, null)));
            return !ISyncrWiFiService.isSyncing() && app.getString(StringIds.syncCompleted).equals(status());
        });
        // A line such as "Song 2 - 2 / 3" matches: some text, a dash, then a count and a total.
        assertTrue(notified.toString(), notified.stream().anyMatch(t -> t.matches(".+ - \\d+ / \\d+")));
        for (int i = 1; i <= 3; i++) {
            String name = "Band A - Song " + i + ".mp3";
            assertArrayEquals(bytes(new File(library, "playlists/Road/" + name)), bytes(new File(syncr, "Band A/Road/" + name)));
        }
        assertArrayEquals(bytes(new File(library, "playlists/Road/AlbumArt.jpg")), bytes(new File(syncr, "Band A/Road/AlbumArt.jpg")));
        // Chill was not scheduled, so nothing from Band B is synced.
        assertFalse(new File(syncr, "Band B").exists());
        // The playlist text starts with a byte-order mark and #EXTM3U, then one path per track
        // below syncr; carriage returns are dropped so line endings do not matter, and the .plb
        // copy holds the same text.
        String m3u = "\uFEFF#EXTM3U\n/Band A/Road/Band A - Song 1.mp3\n/Band A/Road/Band A - Song 2.mp3\n/Band A/Road/Band A - Song 3.mp3\n";
        assertEquals(m3u, text(new File(syncr, "Road.m3u")).replace("\r", ""));
        assertEquals(m3u, text(new File(syncr, "Road.plb")).replace("\r", ""));
        String ratings = text(new File(syncr, "Ratings.xml"));
        // Three song entries, one per synced track; AlbumArt.jpg is copied but gets none.
        assertEquals(3, ratings.split("<song ").length - 1);
        assertTrue(ratings, ratings.contains("songName=\"Song 2\" artistName=\"Band A\" albumName=\"Road\""));

        // The sync log, opened from the drawer, names the playlist download and has a line
        // starting with the completed status.
        openDrawerItem(app.getString(StringIds.wifi_log));
        waitFor(() -> texts().stream().anyMatch(t -> t.contains("Download playlist \"Road\"")));
        assertTrue(texts().stream().anyMatch(t -> t.startsWith(app.getString(StringIds.syncCompleted))));
    }

    @Test
    public void trialTakes100TracksAPlaylist() throws Exception {
        // %03d keeps T001 to T101 in name order, so T100 is the hundredth and T101 the first past
        // the limit; sizes 11 to 111 make every file different.
        for (int i = 1; i <= 101; i++) write(new File(library, String.format("playlists/Big/Band D - T%03d.mp3", i)), 10 + i);
        openHost();
        tap("Big");
        waitFor(() -> "{Big=Default}".equals(scheduled()));
        tap(app.getString(valrezo.R.string.sync_button));
        waitFor(() -> !ISyncrWiFiService.isSyncing() && new File(syncr, "Big.m3u").exists());
        assertTrue(new File(syncr, "Band D/Big/Band D - T100.mp3").exists());
        assertFalse(new File(syncr, "Band D/Big/Band D - T101.mp3").exists());
        String[] lines = text(new File(syncr, "Big.m3u")).trim().split("\n");
        assertEquals(101, lines.length); // #EXTM3U and the 100 synced tracks
        // lines[0] is the header, so lines[100] is the hundredth track.
        assertTrue(lines[100].endsWith("T100.mp3"));

        longTap("Big");
        ActivityController<ActivityTrackSyncBrowser> tracks = Robolectric.buildActivity(ActivityTrackSyncBrowser.class, shadowOf(app).getNextStartedActivity()).setup();
        android.widget.ListView list = (android.widget.ListView) tracks.get().findViewById(ViewIds.trackList);
        // The adapter may not be set right away, so the wait is for it to hold all 101 rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 101);
        // Index 99 is T100, synced; index 100 is T101, blocked.
        assertTrue(icon(list, 99) == TrackSyncFragment.yesIcon && icon(list, 100) == TrackSyncFragment.blockedIcon);
        // Clicking the blocked row opens the limit message.
        list.performItemClick(list.getAdapter().getView(100, null, list), 100, list.getAdapter().getItemId(100));
        settle();
        assertTrue(texts().contains(app.getString(StringIds.liteLimitedTrackTitle)));
        tap("OK");
        tracks.pause().stop().destroy();
    }

    // The player broadcasts are stamped by System.currentTimeMillis(), which follows Robolectric's clock only in instrumented packages.
    @Test
    @Config(instrumentedPackages = "com.valrezo.MusicMonitor2")
    public void reverseSyncSendsWaitingFiles() throws Exception {
        // Each pair is a file waiting in syncr and the name the host files it under in received,
        // as "<name>-1.xml".
        String[][] waiting = {{"iSyncr.xml", "PlayCounts"}, {"DeltaRatings.xml", "Ratings"}, {"pta.xml", "Playlists"}};
        for (String[] w : waiting) writeText(new File(syncr, w[0]), "<" + w[1] + " from=\"phone\"/>");
        // a player plays a track for 65 s, then the next: the first one's bookmark waits in bmf.xml
        ServiceHost.register(com.valrezo.MusicMonitor2.MusicInterpretationService.class);
        // Each song plays for 65 s of the clock before the next starts, so the switch leaves
        // Talk's bookmark at 65 × 1000 = 65000 ms.
        for (long id : new long[] {Phone.song(root, "Talk", "Show", "Season", 600000), Phone.song(root, "Next", "Show", "Season", 600000)}) {
            app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("id", id).putExtra("playing", true));
            settle();
            ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(65));
        }
        File bmf = new File(syncr, "bmf.xml");
        waitFor(() -> textOrEmpty(bmf).contains("songName=\"Talk\" artistName=\"Show\" albumName=\"Season\" identifier=\"0\" bookmark=\"65000\""));
        write(new File(root, "DCIM/Camera/p1.jpg"), 3000);
        write(new File(root, "DCIM/Camera/v1.mp4"), 4000);
        File mp3 = new File(root, "amazonmp3/Band C/Bought.mp3");
        write(mp3, 1500);
        // Indexed in MediaStore with its path, title, artist and album so the app's media query
        // can find it.
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("_data", mp3.getAbsolutePath());
        v.put("title", "Bought");
        v.put("artist", "Band C");
        v.put("album", "Shop");
        app.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        // Turns on the three reverse-sync options and sets delayi to 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reversesyncphotos", true)
                .putBoolean("reversesyncvideos", true).putBoolean("syncAmazonChecked", true).putInt("delayi", 0).commit();
        openHost();
        tap(app.getString(valrezo.R.string.sync_button));
        waitFor(() -> !ISyncrWiFiService.isSyncing() && app.getString(StringIds.syncCompleted).equals(status()));
        File received = new File(library, "received");
        for (String[] w : waiting) {
            // Each waiting file arrives at the host unchanged.
            assertEquals("<" + w[1] + " from=\"phone\"/>", text(new File(received, w[1] + "-1.xml")));
            assertFalse(w[0], new File(syncr, w[0]).exists()); // accepted by the host, so removed
        }
        assertTrue(text(new File(received, "Bookmarks-1.xml")).contains("songName=\"Talk\" artistName=\"Show\" albumName=\"Season\" identifier=\"0\" bookmark=\"65000\""));
        assertFalse(bmf.exists());
        // Photos and videos keep their Camera folder under photos and videos; the song is named
        // "artist - title.mp3" from its MediaStore entry.
        assertArrayEquals(bytes(new File(root, "DCIM/Camera/p1.jpg")), bytes(new File(received, "photos/Camera/p1.jpg")));
        assertArrayEquals(bytes(new File(root, "DCIM/Camera/v1.mp4")), bytes(new File(received, "videos/Camera/v1.mp4")));
        assertArrayEquals(bytes(mp3), bytes(new File(received, "amazon/Band C - Bought.mp3")));
    }

    @Test
    public void scheduledSync() throws Exception {
        openHost();
        tap("Road");
        waitFor(() -> "{Road=Default}".equals(scheduled()));
        AppUtils.addHostInfo(app, SyncFragment.hostInfo); // a host synced before
        // The activity is destroyed so the sync below starts from the alarm alone, and controller
        // is nulled for tearDown.
        controller.pause().stop().destroy();
        controller = null;

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ActivityController<SettingsWiFiPoliciesActivity> settings = Robolectric.buildActivity(SettingsWiFiPoliciesActivity.class).setup();
        ListPreference interval = (ListPreference) settings.get().findPreference("synchronizationInterval");
        // pick goes through the preference's change listener, which schedules the alarm.
        pick(interval, "Every 4 Hours");
        // Every 4 Hours gives a repeating alarm on elapsed time, 4 × INTERVAL_HOUR apart.
        assertEquals(4 * AlarmManager.INTERVAL_HOUR, shadowOf(am).peekNextScheduledAlarm().interval);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, shadowOf(am).peekNextScheduledAlarm().type);
        pick(interval, "Daily");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("synchronizationtime", "6:30").commit();
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm daily = shadowOf(am).peekNextScheduledAlarm();
        // Daily switches to a wall-clock alarm whose trigger time reads back as 6:30 local time.
        assertEquals(AlarmManager.RTC_WAKEUP, daily.type);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        assertEquals("6:30", at.get(java.util.Calendar.HOUR_OF_DAY) + ":" + at.get(java.util.Calendar.MINUTE));
        settings.pause().stop().destroy();

        am.cancel(daily.operation); // the phone restarts: alarms are gone until the app arms them again
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        // The boot broadcast's receiver runs once the main looper idles, and it arms the daily
        // alarm at 6:30 again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        at.setTimeInMillis(shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
        assertEquals("6:30", at.get(java.util.Calendar.HOUR_OF_DAY) + ":" + at.get(java.util.Calendar.MINUTE));

        shadowOf(am).peekNextScheduledAlarm().operation.send(); // the alarm goes off
        // The sync the alarm starts writes Road's playlist and tracks.
        waitFor(() -> new File(syncr, "Road.m3u").exists() && !ISyncrWiFiService.isSyncing());
        assertTrue(new File(syncr, "Band A/Road/Band A - Song 3.mp3").exists());
    }

    @Test
    public void expiredTrialSyncsNothing() throws Exception {
        openHost();
        tap("Road");
        waitFor(() -> "{Road=Default}".equals(scheduled()));
        AppUtils.addHostInfo(app, SyncFragment.hostInfo);
        controller.pause().stop().destroy();
        controller = null;
        // the trial started 15 days ago
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("lastplaydate2", System.currentTimeMillis() - 15L * AlarmManager.INTERVAL_DAY).commit();
        // lastplaydate2 is set 15 days back, then the service is started with the startSync
        // action.
        app.startService(new Intent("startSync").setComponent(new android.content.ComponentName(app, ISyncrWiFiService.class)));
        // The sync log must record the abort, and no playlist folder or file may appear.
        File log = com.valrezo.tools.ProgressListener.getLogFile(app, "syncr");
        waitFor(() -> log.exists() && textOrEmpty(log).contains("Trial expired. Aborting Sync.") && !ISyncrWiFiService.isSyncing());
        assertFalse(new File(syncr, "Band A").exists());
        assertFalse(new File(syncr, "Road.m3u").exists());
    }

    /**
     * Empty when the file is missing or unreadable, so conditions can poll a file before it
     * exists.
     */
    static String textOrEmpty(File f) {
        try { return text(f); } catch (IOException e) { return ""; }
    }

    /** The user picks an entry of a list setting. */
    static void pick(ListPreference p, String value) {
        // callChangeListener is protected, so it is called by reflection; as with a real choice,
        // the value is stored only when the listener accepts it, and idle then runs what the
        // listener posted.
        if ((Boolean) ReflectionHelpers.callInstanceMethod(p, "callChangeListener", ReflectionHelpers.ClassParameter.from(Object.class, value))) p.setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stopAndResetARunningSync() throws Exception {
        openHost();
        tap("Road");
        waitFor(() -> "{Road=Default}".equals(scheduled()));
        // 2000 ms per file keeps the sync running long enough for the stop button to be pressed
        // mid-transfer.
        host.setFilePause(2000);
        tap(app.getString(valrezo.R.string.sync_button));
        // Waits until the service reports syncing and the action button is visible.
        waitFor(() -> ISyncrWiFiService.isSyncing() && findView(ViewIds.actionButton).isShown());
        findView(ViewIds.actionButton).performClick(); // stop, while the host is slow to send the tracks
        waitFor(() -> !ISyncrWiFiService.isSyncing());
        // Stopping before the transfer ended leaves no playlist file and no completed status.
        assertFalse(new File(syncr, "Road.m3u").exists());
        assertFalse(AppUtils.getSyncStatus(app).startsWith(app.getString(StringIds.syncCompleted)));
        // the reset item of the action bar: back to the host list
        controller.get().onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(app, 0, 0, 0, 0, app.getString(StringIds.reset)));
        settle();
        // Reset returns to the host list: the library shows again and its playlists do not.
        assertTrue(texts().contains("Library"));
        assertFalse(texts().contains("Road"));
    }

    /** The sync status the app recorded: "Sync completed" without its date, else all of it. */
    String status() {
        String s = AppUtils.getSyncStatus(app), done = app.getString(StringIds.syncCompleted);
        // The completed text followed by a space and more is reduced to the completed text alone;
        // null or any other status comes back unchanged.
        return s != null && s.startsWith(done + " ") ? done : s;
    }

    // ---- the user's part ----

    void settle() throws InterruptedException {
        // Five rounds of delivering ServiceHost work, running the main looper and a short sleep
        // let work posted by background threads or by earlier rounds run too.
        for (int i = 0; i < 5; i++) {
            ServiceHost.deliver();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    void waitFor(BooleanSupplier done) throws Exception {
        // A 30 s wall-clock deadline; on timeout the error lists what the screen shows.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen shows " + texts());
            // Each poll delivers service work and runs the main looper, since the condition may
            // depend on work only these steps carry out.
            ServiceHost.deliver();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final settle lets the UI catch up after the condition turns true.
        settle();
    }

    @SuppressWarnings("unchecked")
    static List<View> roots() {
        // Reads the window list from WindowManagerGlobal by reflection, so dialogs and popup menus
        // are searched along with the activity; only shown windows count.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(WiFiSyncTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> out = new ArrayList<>();
        for (View v : (List<View>) ReflectionHelpers.getField(global, "mViews")) if (v.isShown()) out.add(v);
        return out;
    }

    static void collect(View v, List<TextView> out) {
        // A view that is not VISIBLE hides its whole subtree, so nothing below it is collected;
        // TextViews with empty text are skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static List<String> texts(View root) {
        List<TextView> t = new ArrayList<>();
        collect(root, t);
        List<String> s = new ArrayList<>();
        for (TextView x : t) s.add(x.getText().toString());
        return s;
    }

    static List<String> texts() {
        List<String> s = new ArrayList<>();
        for (View r : roots()) s.addAll(texts(r));
        return s;
    }

    static View findView(int id) {
        List<View> r = roots();
        // Searches from the last window in the list backwards, so a view in a later window, such
        // as a dialog, is found before one beneath it.
        for (int i = r.size() - 1; i >= 0; i--) { View v = r.get(i).findViewById(id); if (v != null) return v; }
        throw new AssertionError("no view " + id + "; screen shows " + texts());
    }

    static TextView find(String text) {
        List<View> r = roots();
        for (int i = r.size() - 1; i >= 0; i--) {
            List<TextView> found = new ArrayList<>();
            collect(r.get(i), found);
            // Returns the first TextView whose whole text equals the target exactly.
            for (TextView t : found) if (t.getText().toString().equals(text)) return t;
        }
        throw new AssertionError("nothing shows " + text + "; screen shows " + texts());
    }

    /** A tap: a list row by its item click, another view through its nearest clickable parent. */
    void tap(String text) throws Exception {
        // From the text view the walk climbs until a view is clickable or its parent is a list.
        View v = find(text);
        while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView) && !v.isClickable()) v = (View) v.getParent();
        // A list row is clicked through the list with its position and id, which are what item
        // click listeners receive.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int p = list.getPositionForView(v);
            list.performItemClick(v, p, list.getItemIdAtPosition(p));
        } else {
            v.performClick();
        }
        // settle lets the click's effects run before the next check.
        settle();
    }

    /** Back, on the topmost dialog. */
    void back() throws Exception {
        // Only the first showing dialog in the shadow's list gets the back press.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (d.isShowing()) { d.onBackPressed(); break; }
        settle();
    }

    void longTap(String text) throws Exception {
        View v = find(text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int p = list.getPositionForView(v);
        // The list's long-click listener is called directly with the row's position and id.
        AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
        l.onItemLongClick(list, v, p, list.getItemIdAtPosition(p));
        settle();
    }

    /** The user opens the drawer and picks an entry. */
    void openDrawerItem(String text) throws Exception {
        ((android.support.v4.widget.DrawerLayout) controller.get().findViewById(ViewIds.drawer_layout)).openDrawer(Gravity.START);
        settle();
        android.widget.ListView list = (android.widget.ListView) controller.get().findViewById(ViewIds.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter and matched by its texts; the click then goes
            // through the list with that position.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        // Reached only when no row shows the text.
        throw new AssertionError("no drawer entry " + text);
    }

    // ---- files ----

    static void write(File f, int size) throws IOException {
        // Parent folders are created first; the byte pattern depends on the size, so files of
        // different lengths also differ in content.
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + size);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(b); }
    }

    static void writeText(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        // Written as UTF-8 so text() reads it back unchanged.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] bytes(File f) throws IOException { return Files.readAllBytes(f.toPath()); }

    static String text(File f) throws IOException { return new String(bytes(f), StandardCharsets.UTF_8); }

    static void delete(File f) {
        // Deletes depth-first; listFiles gives null for a plain file or a missing path, which ends
        // the recursion there.
        File[] c = f.listFiles();
        if (c != null) for (File x : c) delete(x);
        f.delete();
    }
}
