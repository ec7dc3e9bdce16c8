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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stub.host.DesktopHost;
import stub.media.MediaProviderStub;
import stub.phone.ServiceHost;

/** The WiFi sync jobs, run from the start screen against the desktop-host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSyncTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File root;
    private File syncr;
    private File library;
    private DesktopHost host;
    private int port;
    private ISyncrWiFiService service;
    private ActivityController<ActivityMain> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaProviderStub.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File((String) ReflectionHelpers.getStaticField(StorageVolumeScanner.class, "externalRoot"));
        syncr = new File(root, "syncr");
        delete(root);
        root.mkdirs();
        ShadowStatFs.registerStats(root, 100000, 50000, 50000);
        StorageConfig.reset(app);
        HostTrack.clearInstanceCache();
        HostTrack.clearDriveCaches();
        WiFiSyncFragment.hostList.clear(); // the process's state from an earlier test's host
        SyncFragment.hostInfo = null;
        library = tmp.newFolder("Library");
        for (int i = 1; i <= 3; i++) write(new File(library, "playlists/Road/Band A - Song " + i + ".mp3"), 1000 + i);
        write(new File(library, "playlists/Road/AlbumArt.jpg"), 2000);
        write(new File(library, "playlists/Chill/Band B - Calm.mp3"), 700);
        write(new File(library, "playlists/Chill/Band B - Gone.mp3"), 0);
        host = new DesktopHost(library);
        port = host.start();
        service = ServiceHost.register(ISyncrWiFiService.class);
    }

    @After
    public void tearDown() throws Exception {
        ReentrantLock runLock = ReflectionHelpers.getStaticField(ISyncrWiFiService.class, "runLock");
        waitFor(() -> !runLock.isLocked());
        host.stop();
        if (controller != null) controller.pause().stop().destroy();
        service.onDestroy();
        delete(root);
    }

    /** The user starts the app and picks WiFi sync. */
    void startApp() throws Exception {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        settle();
        tap("OK");
        tap("WiFi sync");
    }

    /** A host added earlier, opened from the host list. */
    void openHost() throws Exception {
        AppUtils.addManualHost(app, new HostInfo("127.0.0.1", String.valueOf(port)));
        startApp();
        waitFor(() -> texts().contains("Library"));
        tap("Library");
        waitFor(() -> texts().contains("Road"));
    }

    @Test
    public void addHostByHand() throws Exception {
        startApp();
        int dead;
        try (ServerSocket s = new ServerSocket(0)) { dead = s.getLocalPort(); }
        enterHost(dead);
        String failed = app.getString(StringIds.finishTitle);
        waitFor(() -> texts().contains(failed));
        assertTrue(AppUtils.getManualHostInfos(app).isEmpty());
        tap("OK");

        enterHost(port);
        waitFor(() -> texts().contains("Road") && texts().contains("Chill"));
        List<HostInfo> saved = AppUtils.getManualHostInfos(app);
        assertEquals(1, saved.size());
        assertEquals("Library", saved.get(0).getHostLibraryName());
        assertEquals(port, saved.get(0).getPort());
        assertEquals("[127.0.0.1]", saved.get(0).getIPs().toString());
    }

    void enterHost(int p) throws Exception {
        System.out.println("DEBUG hostList " + WiFiSyncFragment.hostList);
        tap(app.getString(StringIds.hostListFooter));
        System.out.println("DEBUG hostList " + WiFiSyncFragment.hostList + " " + texts());
        ((EditText) findView(ViewIds.hostName)).setText("127.0.0.1");
        ((EditText) findView(ViewIds.hostAddress)).setText(String.valueOf(p));
        tap("OK");
    }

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

    void tapHeader() throws Exception {
        String some = app.getString(StringIds.headerSomethingToAdd);
        tap(texts().contains(some) ? some : app.getString(StringIds.headerNothingToAdd));
    }

    /** The schedule the app keeps for the open host: playlist name = drive, sorted. */
    String scheduled() {
        Map<?, ?> drives = AppUtils.getPlaylistDrives(app, SyncFragment.hostInfo);
        java.util.TreeMap<String, String> m = new java.util.TreeMap<>();
        for (Map.Entry<?, ?> e : drives.entrySet()) m.put(((Playlist) e.getKey()).name, String.valueOf(e.getValue()));
        return m.toString();
    }

    @Test
    public void browsePlaylistTracks() throws Exception {
        openHost();
        longTap("Chill");
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityTrackSyncBrowser.class.getName(), browse.getComponent().getClassName());
        ActivityController<ActivityTrackSyncBrowser> tracks = Robolectric.buildActivity(ActivityTrackSyncBrowser.class, browse).setup();
        waitFor(() -> texts().contains("Calm") && texts().contains("Gone"));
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
        host.setFilePause(700);
        tap(app.getString(valrezo.R.string.sync_button));
        List<String> notified = new ArrayList<>();
        waitFor(() -> {
            Notification n = shadowOf(service).getLastForegroundNotification();
            if (n != null) notified.addAll(texts(n.contentView.apply(app, null)));
            return !ISyncrWiFiService.isSyncing() && app.getString(StringIds.syncCompleted).equals(status());
        });
        assertTrue(notified.toString(), notified.stream().anyMatch(t -> t.matches("Song \\d - \\d / 3")));
        for (int i = 1; i <= 3; i++) {
            String name = "Band A - Song " + i + ".mp3";
            assertArrayEquals(bytes(new File(library, "playlists/Road/" + name)), bytes(new File(syncr, "Band A/Road/" + name)));
        }
        assertArrayEquals(bytes(new File(library, "playlists/Road/AlbumArt.jpg")), bytes(new File(syncr, "Band A/Road/AlbumArt.jpg")));
        assertFalse(new File(syncr, "Band B").exists());
        String m3u = "\uFEFF#EXTM3U\n/Band A/Road/Band A - Song 1.mp3\n/Band A/Road/Band A - Song 2.mp3\n/Band A/Road/Band A - Song 3.mp3\n";
        assertEquals(m3u, text(new File(syncr, "Road.m3u")).replace("\r", ""));
        assertEquals(m3u, text(new File(syncr, "Road.plb")).replace("\r", ""));
        String ratings = text(new File(syncr, "Ratings.xml"));
        assertEquals(3, ratings.split("<song ").length - 1);
        assertTrue(ratings, ratings.contains("songName=\"Song 2\" artistName=\"Band A\" albumName=\"Road\""));

        openDrawerItem(app.getString(StringIds.wifi_log));
        waitFor(() -> texts().stream().anyMatch(t -> t.contains("Download playlist \"Road\"")));
        assertTrue(texts().stream().anyMatch(t -> t.startsWith(app.getString(StringIds.syncCompleted))));
    }

    /** The sync status the app recorded, without its date. */
    String status() {
        String s = AppUtils.getSyncStatus(app);
        return s == null || s.lastIndexOf(' ') < 0 ? s : s.substring(0, s.indexOf(app.getString(StringIds.syncCompleted)) == 0 ? app.getString(StringIds.syncCompleted).length() : s.length());
    }

    // ---- the user's part ----

    void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ServiceHost.deliver();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen shows " + texts());
            ServiceHost.deliver();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        settle();
    }

    @SuppressWarnings("unchecked")
    static List<View> roots() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(WiFiSyncTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> out = new ArrayList<>();
        for (View v : (List<View>) ReflectionHelpers.getField(global, "mViews")) if (v.isShown()) out.add(v);
        return out;
    }

    static void collect(View v, List<TextView> out) {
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
        for (int i = r.size() - 1; i >= 0; i--) { View v = r.get(i).findViewById(id); if (v != null) return v; }
        throw new AssertionError("no view " + id + "; screen shows " + texts());
    }

    static TextView find(String text) {
        List<View> r = roots();
        for (int i = r.size() - 1; i >= 0; i--) {
            List<TextView> found = new ArrayList<>();
            collect(r.get(i), found);
            for (TextView t : found) if (t.getText().toString().equals(text)) return t;
        }
        throw new AssertionError("nothing shows " + text + "; screen shows " + texts());
    }

    /** A tap: a list row by its item click, another view through its nearest clickable parent. */
    void tap(String text) throws Exception {
        View v = find(text);
        while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView) && !v.isClickable()) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int p = list.getPositionForView(v);
            list.performItemClick(v, p, list.getItemIdAtPosition(p));
        } else {
            v.performClick();
        }
        settle();
    }

    void longTap(String text) throws Exception {
        View v = find(text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int p = list.getPositionForView(v);
        AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
        l.onItemLongClick(list, v, p, list.getItemIdAtPosition(p));
        settle();
    }

    void openDrawerItem(String text) throws Exception {
        ((android.support.v4.widget.DrawerLayout) controller.get().findViewById(ViewIds.drawer_layout)).openDrawer(Gravity.START);
        settle();
        tap(text);
    }

    // ---- files ----

    static void write(File f, int size) throws IOException {
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + size);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(b); }
    }

    static byte[] bytes(File f) throws IOException { return Files.readAllBytes(f.toPath()); }

    static String text(File f) throws IOException { return new String(bytes(f), StandardCharsets.UTF_8); }

    static void delete(File f) {
        File[] c = f.listFiles();
        if (c != null) for (File x : c) delete(x);
        f.delete();
    }
}
