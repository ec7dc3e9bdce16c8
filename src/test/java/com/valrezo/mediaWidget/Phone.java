/*
 * Stands in for the Android system in the widget tests. run() alternates between idling the main
 * looper, which delivers pending broadcasts, and starting the next service intent the app queued.
 * After each start it drains that service's worker looper, so the work is done before the loop
 * looks again. Service controllers are kept by class name, so repeated starts reuse one instance
 * until shutdown() destroys them all. The static helpers prepare mounted external storage and add
 * song files with matching media provider rows.
 */
package com.valrezo.mediaWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.valrezo.MusicMonitor2.MusicInterpretationService;
import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.shared.TrackIntentHandler;
import com.valrezo.iSyncr.StorageConfig;
import com.valrezo.tools.StorageVolumeScanner;

import java.io.File;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's part in the tests: delivers the broadcasts on the main looper and runs every
 * service start of the app, one instance per service class, until nothing is left to do.
 */
public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by service class name. Insertion order is creation order, which is also the order
     * shutdown() destroys them in.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Incremented before each start, so the first start command gets id 1 and every later one gets
     * a new id.
     */
    private int startId = 0;

    /**
     * Build it before the test sends broadcasts or starts services, since it overwrites the static
     * state those read and write.
     */
    public Phone() {
        // A new process: the statics of a previous test are gone.
        ReflectionHelpers.setStaticField(PlaybackTracks.class, "savedTrack", null);
        ReflectionHelpers.setStaticField(PlaybackTracks.class, "currentTrack", null);
        ReflectionHelpers.setStaticField(PlaybackTracks.class, "artworkTrack", null);
        ReflectionHelpers.setStaticField(PlaybackTracks.class, "trackChanged", false);
        ReflectionHelpers.setStaticField(MediaWidgetUpdater.class, "shuffleMode", -1);
        ReflectionHelpers.setStaticField(MediaWidgetUpdater.class, "repeatMode", -1);
        ReflectionHelpers.setStaticField(MediaWidgetUpdater.class, "playing", false);
        ReflectionHelpers.setStaticField(MediaWidgetUpdater.class, "lastError", false);
        ReflectionHelpers.setStaticField(MusicInterpretationService.class, "currentTrack", null);
        ReflectionHelpers.setStaticField(MusicInterpretationService.class, "playedTime", 0L);
        ReflectionHelpers.setStaticField(MusicInterpretationService.class, "playingSince", -1L);
        // The four text fields share one start value, so a loop sets them.
        for (String f : new String[] {"lastTitle", "lastArtist", "lastAlbum", "lastPath"}) {
            ReflectionHelpers.setStaticField(TrackIntentHandler.class, f, "Unknown");
        }
        ReflectionHelpers.setStaticField(TrackIntentHandler.class, "lastDuration", -1L);
        ReflectionHelpers.setStaticField(TrackIntentHandler.class, "lastAlbumId", -1L);
        ReflectionHelpers.setStaticField(TrackIntentHandler.class, "lastIdentifier", new SongIdentifier(-2, false));
        // The widgets' service waits on its worker thread for the player's binder.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /**
     * Runs until the main looper is idle and no started service intent is left. Each pass may
     * queue more work, which the next pass picks up.
     */
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes the intent off the shadow's queue, so every start is handled once.
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                return;
            }
            // Starts with no component, or aimed at another package, are dropped without running.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            // The first start of a class builds and creates it with that intent. Later starts
            // reuse the same instance, as with a service that is still running.
            if (c == null) {
                // The unchecked cast is on Class.forName, which yields Class<?>. A class named by
                // a started app intent is taken to be a Service.
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create();
                services.put(name, c);
            }
            // startCommand calls onStartCommand with flags 0 and the next id. get() returns the
            // service instance so its worker can be found.
            Service s = c.withIntent(next).startCommand(0, ++startId).get();
            // The worker is IntentService's own looper. For any other started service of the app
            // it is the looper of a field named helperHandler, which that service must have or
            // this lookup fails.
            Looper worker = s instanceof IntentService
                    ? (Looper) ReflectionHelpers.getField(s, "mServiceLooper")
                    : ((Handler) ReflectionHelpers.getField(s, "helperHandler")).getLooper();
            // Idling the worker finishes the command now. Whatever it broadcasts or starts is
            // handled by the next pass.
            shadowOf(worker).idle();
        }
    }

    public void shutdown() {
        // Destroying each controller calls onDestroy. Clearing the map makes a second shutdown do
        // nothing.
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
    }

    /** Empties a folder the tests own, such as the external storage root that outlives a test. */
    public static void clear(File dir) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the loop. The
        // folder passed in is kept.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Depth first: a folder's contents go before the folder is deleted, since delete fails
            // on a non-empty folder.
            clear(files[i]);
            files[i].delete();
        }
    }

    /** Mounted external storage, emptied, with the app's volume scan redone; returns its root. */
    public static File storage() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The root path is read from StorageVolumeScanner's static field, so test files land where
        // the app looks.
        File root = new File((String) ReflectionHelpers.getStaticField(StorageVolumeScanner.class, "externalRoot"));
        clear(root);
        new File(root, "syncr").mkdirs();
        // ShadowStatFs takes block count, free blocks and available blocks for this path, so size
        // queries on the root return these numbers.
        ShadowStatFs.registerStats(root, 1000, 500, 500);
        // The state, the emptied root and the syncr folder all exist before this reset reruns the
        // scan.
        StorageConfig.reset(app);
        return root;
    }

    /** The media scanner's part: a song file under root/Music and its row in the media provider. */
    public static long song(File root, String title, String artist, String album, long duration) throws Exception {
        // Example: title First, artist Artist A, album Album A gives root/Music/Artist A/Album
        // A/First.mp3, the path the widget tests rebuild.
        File f = new File(root, "Music/" + artist + "/" + album + "/" + title + ".mp3");
        f.getParentFile().mkdirs();
        // The file stays empty. The row below carries title, artist, album and duration.
        f.createNewFile();
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("duration", duration);
        v.put("is_music", 1);
        // The insert goes to whatever provider serves the external audio URI, the registered stub
        // in these tests. The new row's id is the last segment of the returned Uri, e.g. a Uri
        // ending in /5 gives 5.
        Uri u = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return Long.parseLong(u.getLastPathSegment());
    }
}
