package com.valrezo.iSyncr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.StorageVolumeScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stub.media.MediaProviderStub;

/**
 * A made drive for the USB tests: the one mounted volume (Robolectric's external storage folder)
 * with its syncr folder, the media-provider stand-in, and the app's process state reset.
 */
final class Drive {
    final Application app = RuntimeEnvironment.getApplication();
    final File root;
    final File syncr;

    Drive() {
        MediaProviderStub.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Fixed when the scanner class loads, possibly in an earlier test: use the path it holds.
        root = new File((String) ReflectionHelpers.getStaticField(StorageVolumeScanner.class, "externalRoot"));
        syncr = new File(root, "syncr");
        syncr.mkdirs();
        ShadowStatFs.registerStats(root, 1000, 500, 500);
        StorageConfig.reset(app);
        ReflectionHelpers.setStaticField(ExternalStorage.class, "primaryPath", null);
        ReflectionHelpers.setStaticField(ExternalStorage.class, "secondaryPath", null);
        MediaScanner.clearScannedPaths();
        MediaCounter.clearCaches();
    }

    void close() {
        delete(root);
        ReflectionHelpers.setStaticField(ExternalStorage.class, "primaryPath", null);
        ReflectionHelpers.setStaticField(ExternalStorage.class, "secondaryPath", null);
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    static File write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** What the system media scanner leaves for a copied, untagged audio file: a row titled by file name. */
    long scanned(File f) throws IOException {
        write(f, "ID3");
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        Uri u = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return Long.parseLong(u.getLastPathSegment());
    }

    /** One Ratings.xml song element as the desktop writes it (dates in seconds). */
    static String song(String title, String artist, String album, String file, int rating, int plays, long id) {
        return "<song songName=\"" + title + "\" artistName=\"" + artist + "\" albumName=\"" + album
            + "\" rating=\"" + rating + "\" playcount=\"" + plays + "\" skipcount=\"1\" lastPlayed=\"1700000000\""
            + " lastSkipped=\"0\" filename=\"" + file + "\" isPodcast=\"0\" dateAdded=\"1690000000\" identifier=\"" + id
            + "\" bookmark=\"0\" startTime=\"0\" stopTime=\"0\" volumeAdjustment=\"0\" isGapless=\"0\" releaseDate=\"0\"/>";
    }

    /** Runs one start of a service the way the system does, and waits until its worker is idle. */
    static void runService(Class<? extends Service> cls, Intent intent) {
        ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        Handler h = ReflectionHelpers.getField(service.get(), "helperHandler");
        shadowOf(h.getLooper()).idle();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the sync and migration services the app started; returns every started intent. */
    List<Intent> runStartedServices() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            started.add(next);
            ComponentName cn = next.getComponent();
            if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
                if (cn.getClassName().equals(SyncService.class.getName())) {
                    runService(SyncService.class, next);
                } else if (cn.getClassName().equals(MigrationService.class.getName())) {
                    runService(MigrationService.class, next);
                }
            }
        }
        return started;
    }

    /** Rows of the media provider or iSyncr.db as "col=value,..." lines. */
    List<String> rows(Uri uri, String... cols) {
        try (Cursor c = app.getContentResolver().query(uri, cols, null, null, null)) {
            return lines(c);
        }
    }

    List<String> songs(String... cols) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(syncr, "iSyncr.db").getPath(), null, 0);
        try (Cursor c = db.query("songs", cols, null, null, null, null, "_name")) {
            return lines(c);
        } finally {
            db.close();
        }
    }

    /** Values with the drive's root dropped from paths. */
    List<String> lines(Cursor c) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                String v = c.getString(i);
                sb.append(i == 0 ? "" : ",").append(v == null ? null : v.replace(root.getPath() + "/", ""));
            }
            out.add(sb.toString());
        }
        return out;
    }

}
