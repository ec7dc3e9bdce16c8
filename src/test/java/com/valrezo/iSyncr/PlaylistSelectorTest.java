/*
 * Checks how device playlists are exported to pta.xml on a test drive: once by tapping a row on
 * drawer page 5, which shows a progress dialog, and several times directly through
 * ExportPlaylistService. setUp builds a new Drive with two songs and records their media store ids
 * in alpha and beta; tearDown closes the drive. playlist() creates device playlists through the
 * content resolver, and export() starts the service and runs it. playlists() reads the file back
 * with whitespace folded so that whole documents can be compared as strings.
 */
package com.valrezo.iSyncr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The playlist selector page (drawer page 5) and the export of device playlists to pta.xml for the desktop. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSelectorTest {
    /**
     * The intent action passed to runStartedServices together with the service class.
     */
    static final String EXPORT = "com.valrezo.exportPlaylist";
    private Drive drive;
    private File pta;
    /**
     * Media store ids of the two songs, read back after they are inserted.
     */
    private long alpha;
    private long beta;

    @Before
    public void setUp() throws Exception {
        drive = new Drive();
        pta = new File(drive.syncr, "pta.xml");
        File music = new File(drive.root, "Music");
        // Alpha is known to the library under the desktop's id 111; Beta is not
        ContentValues known = SmartPlaylistTest.song(drive.root, "Alpha", "Ann", "Rock", 5, 10, 1999, 1, 30, 0);
        known.put("_id", 111);
        SmartPlaylistTest.library(known);
        SmartPlaylistTest.song(drive.root, "Beta & Co", "Bob", "Jazz", 3, 2, 2005, 2, 10, 0);
        // Looked up by absolute path, so the ids are the ones the provider actually holds.
        alpha = id(new File(music, "Alpha.mp3"));
        beta = id(new File(music, "Beta & Co.mp3"));
    }

    @After
    public void tearDown() {
        drive.close();
    }

    long id(File f) {
        // The file must already be in the media store; with no matching row, getLong on the
        // unpositioned cursor throws.
        try (Cursor c = drive.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data = ?", new String[] {f.getAbsolutePath()}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** pta.xml on the drive, its layout whitespace made single spaces. */
    String playlists() throws Exception {
        // The first replace drops the XML declaration and the whitespace after it. The second
        // folds each run of whitespace into one space, so indentation and line breaks do not
        // affect comparisons.
        return Drive.read(pta).replaceAll("^<\\?xml[^>]*>\\s*", "").replaceAll("\\s+", " ").trim();
    }

    /** A device playlist with these members in play order. */
    void playlist(String name, long... members) {
        ContentResolver cr = drive.app.getContentResolver();
        ContentValues v = new ContentValues();
        v.put("name", name);
        // The new playlist's id is the last path segment of the returned uri. Each member goes
        // under that id with play_order equal to its index, so members keep the order given.
        Uri pl = cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
        for (int i = 0; i < members.length; i++) {
            v = new ContentValues();
            v.put("audio_id", members[i]);
            v.put("play_order", i);
            cr.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(pl.getLastPathSegment())), v);
        }
    }

    @Test
    public void exportFromTheSelectorPage() throws Exception {
        playlist("Mix", beta, alpha);
        // Empty has no members and is not expected in the list, so the adapter shows Mix alone.
        playlist("Empty");
        ActivityMain main = LiveListsTest.startMain();
        ListView list = LiveListsTest.openPage(main, 5);
        long end = System.currentTimeMillis() + 10000;
        // Polls in real time for up to 10 s, because the rows arrive only after the page has
        // loaded them.
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            LiveListsTest.idle();
        }
        assertEquals("Mix", LiveListsTest.rows(list));

        // Tapping the row shows a progress dialog and queues the export. The service is run by
        // hand, and the dialog must close within 10 s.
        list.performItemClick(null, 0, 0);
        LiveListsTest.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        SmartPlaylistTest.runStartedServices(ExportPlaylistService.class, EXPORT);
        end = System.currentTimeMillis() + 10000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            LiveListsTest.idle();
        }
        assertFalse(progress.isShowing());
        // Members appear in play order, Beta first. The ampersand is escaped as &amp; in both the
        // song name and the file name, and Beta, which has no library id, gets identifier 0.
        assertEquals("<playlists> <playlist name=\"Mix\">"
            + " <song songName=\"Beta &amp; Co\" artistName=\"Bob\" albumName=\"Album\" identifier=\"0\" filename=\"Beta &amp; Co.mp3\" />"
            + " <song songName=\"Alpha\" artistName=\"Ann\" albumName=\"Album\" identifier=\"111\" filename=\"Alpha.mp3\" />"
            + " </playlist> </playlists>", playlists());
    }

    void export(String name, String oldName) {
        // startExport only queues the intent; running it straight after means later assertions see
        // its output.
        ExportPlaylistService.startExport(drive.app, name, oldName);
        SmartPlaylistTest.runStartedServices(ExportPlaylistService.class, EXPORT);
    }

    @Test
    public void exportsGatherUntilTheDesktopTakesThem() throws Exception {
        playlist("Mix", beta, alpha);
        playlist("Road", alpha);
        playlist("Empty");
        export("Mix", "");
        export("Road", "");
        String road = "<playlist name=\"Road\"> <song songName=\"Alpha\" artistName=\"Ann\" albumName=\"Album\" identifier=\"111\" filename=\"Alpha.mp3\" /> </playlist>";
        // entries kept from earlier exports are copied with their attributes in another order
        String roadKept = "<playlist name=\"Road\"> <song songName=\"Alpha\" artistName=\"Ann\" albumName=\"Album\" filename=\"Alpha.mp3\" identifier=\"111\" /> </playlist>";
        // Both exports gather in one file, in the order they were made.
        assertTrue(playlists(), playlists().startsWith("<playlists> <playlist name=\"Mix\"> <song songName=\"Beta &amp; Co\""));
        assertTrue(playlists(), playlists().endsWith(road + " </playlists>"));

        // a playlist exported again replaces its entry, which moves to the end with the name it had
        drive.app.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external",
            MediaCounter.getPlaylistId(drive.app, "Mix", MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)), "audio_id = " + beta, null);
        // Beta was removed from Mix above, so the new entry holds only Alpha and carries oldName,
        // while Road's earlier entry is kept in front of it.
        export("Mix", "Old Mix");
        assertEquals("<playlists> " + roadKept + " <playlist name=\"Mix\" oldName=\"Old Mix\">"
            + " <song songName=\"Alpha\" artistName=\"Ann\" albumName=\"Album\" identifier=\"111\" filename=\"Alpha.mp3\" />"
            + " </playlist> </playlists>", playlists());

        // nothing to export: the file is left as it is
        export("Empty", "");
        // An unknown name adds no entry either; only the absence of Empty is asserted.
        export("Missing", "");
        assertFalse(playlists().contains("Empty"));

        // the desktop read and removed pta.xml: the next export starts a new one
        pta.delete();
        // With pta.xml gone, the file is started again with just this entry, in the fresh
        // attribute order.
        export("Road", "");
        assertEquals("<playlists> " + road + " </playlists>", playlists());
    }
}
