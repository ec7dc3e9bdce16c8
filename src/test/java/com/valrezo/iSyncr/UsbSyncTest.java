/*
 * Exercises SyncService, MigrationService and the content providers against a fresh Drive per
 * test, whose root holds the Music sync folder and the syncr folder the desktop reads and writes.
 * A test lays out files and XML, then triggers a job by broadcast, static sender or explicit
 * intent. It runs the starts that queued through drive.runStartedServices or Drive.runService and
 * asserts on provider rows, library rows from drive.songs and the files left in syncr.
 * MediaScannerStub is installed as a shadow for every test.
 */
package com.valrezo.iSyncr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.iSyncr4Mac.SongInfoProvider;
import com.valrezo.iSyncr4Mac.WidgetProvider;
import com.valrezo.mediaWidget.Phone;
import com.valrezo.shared.Track;
import com.valrezo.tools.ExternalStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stub.media.MediaScannerStub;

/**
 * The USB/drive jobs on a made drive, started by the broadcasts and service intents the system,
 * the desktop, the player tracking and the other install send, with the media-provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerStub.class)
public class UsbSyncTest {
    /**
     * A new one per test, closed in tearDown.
     */
    private Drive drive;
    private File music;

    @Before
    public void setUp() {
        drive = new Drive();
        music = new File(drive.root, "Music");
    }

    @After
    public void tearDown() {
        drive.close();
    }

    @Test
    public void usbPassImportsPlaylistsRatingsAndLiveLists() throws Exception {
        File album = new File(music, "Artist A/Album A");
        drive.scanned(new File(album, "01 First.mp3"));
        drive.scanned(new File(album, "02 Second.mp3"));
        // Names Music as the sync folder, which the files.xml inventory below follows.
        Drive.write(new File(drive.syncr, "settings.xml"), "<settings><SyncFolderName>Music</SyncFolderName><ID>1</ID></settings>");
        Drive.write(new File(drive.syncr, "Ratings.xml"), "<library>"
            + Drive.song("First", "Artist A", "Album A", "01 First.mp3", 5, 12, 111)
            + Drive.song("Second", "Artist A", "Album A", "02 Second.mp3", 2, 3, 222) + "</library>");
        // One line uses backslashes and the other slashes, with CRLF line ends; the member order
        // asserted below shows both resolve. The text is 9 + 32 + 31 = 72 characters long.
        String plb = "#EXTM3U\r\nArtist A\\Album A\\02 Second.mp3\r\nArtist A/Album A/01 First.mp3\r\n";
        Drive.write(new File(music, "Mix.plb"), plb);
        Drive.write(new File(drive.syncr, "LiveLists.xml"), "<lists><playlist name=\"Top\" limit=\"10\" limitby=\"highestRating\""
            + " sortby=\"title\" ascending=\"true\"><rule required=\"false\" field=\"rating\" operation=\"isGreater\" value=\"3\"/>"
            + "</playlist></lists>");
        android.preference.PreferenceManager.getDefaultSharedPreferences(drive.app).edit().putBoolean("forceplaylists", true).commit();
        // A top-rated track of an earlier sync whose file is gone: the live list drops it from the library.
        ContentValues gone = new ContentValues();
        // Only a path and a rating; no file exists at that path.
        gone.put("_path", new File(music, "gone.mp3").getPath());
        gone.put("_rating", 5);
        TrackDatabase.acquire();
        TrackDatabase.updateSong(drive.app, gone);
        TrackDatabase.release();

        // The session with the desktop ends (a MEDIA_SCANNER_FINISHED is handled alike).
        drive.app.sendBroadcast(new Intent("android.provider.action.MTP_SESSION_END"));
        // Runs every start the broadcast caused and returns them in order; the first is checked to
        // carry the mounted action.
        List<Intent> started = drive.runStartedServices();

        assertEquals("com.valrezo.livelist.media_mounted", started.get(0).getAction());
        // The Ratings.xml names went into the untagged rows, and the file was consumed.
        assertEquals(Arrays.asList("First,Artist A,Album A", "Second,Artist A,Album A"),
            drive.rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", "artist", "album"));
        assertFalse(new File(drive.syncr, "Ratings.xml").exists());
        // The gone row is not among the two, and each remaining row took its rating, play count
        // and identifier (111, 222) from Ratings.xml.
        assertEquals(Arrays.asList(
            "Music/Artist A/Album A/01 First.mp3,5,12,1,111,1700000000000,1690000000000",
            "Music/Artist A/Album A/02 Second.mp3,2,3,1,222,1700000000000,1690000000000"),
            drive.songs("_path", "_rating", "_playcount", "_skipcount", "_id", "_playedDate", "_dateAdded"));
        // The .plb became a playlist in file order, kept as an .m3u copy; the live list took the rated track.
        assertEquals(Arrays.asList("1,Top,null", "2,Mix,Music/Mix.m3u"),
            drive.rows(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id", "name", "_data"));
        // Play order 0 is Second, the first path in the .plb, and 1 is First.
        assertEquals(Arrays.asList("Second,0", "First,1"), drive.rows(MediaStore.Audio.Playlists.Members.getContentUri("external", 2), "title", "play_order"));
        assertEquals(plb, Drive.read(new File(music, "Mix.m3u")));
        // Top keeps only First: its rating of 5 is over 3, Second's 2 is not.
        assertEquals(Arrays.asList("First"), drive.rows(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), "title"));
        // The inventory for the desktop: the sync folder's files, root element named after it.
        String files = Drive.read(new File(drive.syncr, "files.xml"));
        // Each three-byte "ID3" track is listed at size 3 and Mix.plb at 72.
        assertTrue(files, files.contains("<Music>") && files.contains("01 First.mp3\" size=\"3\"") && files.contains("Mix.plb\" size=\"" + plb.length() + "\""));
    }

    /**
     * Wraps a bundle for the given title, file and persistent id; the other fields are fixed.
     */
    private Track track(String title, File f, long persistentId) throws Exception {
        return new Track(Track.buildTrackBundle(title, "Artist A", "Album A", new SongIdentifier(0, false), 0, 0L, 3, 3, f.getAbsolutePath(), persistentId));
    }

    // The player broadcasts are stamped by System.currentTimeMillis(), which follows Robolectric's clock only in instrumented packages.
    @Test
    @Config(instrumentedPackages = "com.valrezo.MusicMonitor2")
    public void playsSkipsRatingsAndBookmarksAreRecordedForTheDesktop() throws Exception {
        File f = new File(music, "Artist A/Album A/01 First.mp3");
        // The provider id, used below for the player broadcasts.
        long id = drive.scanned(f);
        Drive.write(new File(drive.syncr, "LiveLists.xml"), "<lists><playlist name=\"Played\" limit=\"5\" limitby=\"mostOftenPlayed\""
            + " sortby=\"playCount\" ascending=\"false\"><rule required=\"true\" field=\"playCount\" operation=\"isGreater\" value=\"1\"/>"
            + "</playlist></lists>");
        Track t = track("First", f, 0);

        // The play tracking reports two plays and a skip; each is added to what is stored.
        SyncService.sendPlayCountUpdate(drive.app, t, 1, false, 1000L);
        SyncService.sendPlayCountUpdate(drive.app, t, 1, false, 2000L);
        SyncService.sendPlayCountUpdate(drive.app, t, 0, true, 3000L);
        drive.runStartedServices();
        // The two plays add up to 2, with the later stamp 2000 as played date; the skip counts
        // once, at 3000.
        assertEquals(Arrays.asList("First,2,2000,1,3000"), drive.songs("_name", "_playcount", "_playedDate", "_skipcount", "_skippedDate"));
        // A play re-evaluates the play-count live lists.
        assertEquals(Arrays.asList("Played"), drive.rows(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name"));
        // A play count of 2 passes the required rule (over 1); the member shows the scanned title,
        // since names are written only further down.
        assertEquals(Arrays.asList("01 First"), drive.rows(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), "title"));

        // A rating from a widget or another app: stored at once, then written to DeltaRatings.xml.
        SyncService.sendRatingUpdate(drive.app, "First", "Artist A", "Album A", 4L, f.getAbsolutePath(), 77L);
        // Read before any service runs, so the rating is stored during the send itself.
        assertEquals(Arrays.asList("4"), drive.songs("_rating"));
        drive.runStartedServices();
        // Only after the queued start runs does the change reach DeltaRatings.xml, carrying the
        // identifier 77 passed above.
        String delta = Drive.read(new File(drive.syncr, "DeltaRatings.xml"));
        assertTrue(delta, delta.contains("songName=\"First\" artistName=\"Artist A\" albumName=\"Album A\" rating=\"4\" identifier=\"77\""));

        // A player plays the track for 65 s, then the next one to its end: the first is the desktop's bookmark (ms).
        ContentValues tags = new ContentValues(); // the names and the desktop's identifier, as a USB pass leaves them
        tags.put("title", "First");
        tags.put("artist", "Artist A");
        tags.put("album", "Album A");
        drive.app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tags, "_id=" + id, null);
        ContentValues identifier = new ContentValues();
        identifier.put("_id", 77L);
        TrackDatabase.acquire();
        // The bookmark asserted below carries 77, the _id set on the library row here.
        TrackDatabase.updateSongWhere(drive.app, f.getAbsolutePath(), identifier);
        TrackDatabase.release();
        Phone phone = new Phone();
        // Each broadcast is followed by phone.run() before the clock moves.
        player(phone, "metachanged", id, true);
        // The 65 s played before the switch give the 65000 ms bookmark.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        long second = drive.scanned(new File(music, "Artist A/Album A/02 Second.mp3"));
        player(phone, "metachanged", second, true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(200));
        // The second track ends with playbackcomplete, sent without a playing extra.
        player(phone, "playbackcomplete", second, null);
        phone.shutdown();
        String bmf = Drive.read(new File(drive.syncr, "bmf.xml"));
        // Splitting on "<bookmark " yields two parts only when the file holds exactly one
        // bookmark, so none was written for Second.
        assertTrue(bmf, bmf.contains("identifier=\"77\" bookmark=\"65000\"") && bmf.split("<bookmark ").length == 2);
    }

    /** A stock player's broadcast for a song of the media provider. */
    void player(Phone phone, String what, long id, Boolean playing) throws Exception {
        Intent i = new Intent("com.android.music." + what).putExtra("id", id);
        // A null playing leaves the extra off, as for playbackcomplete.
        drive.app.sendBroadcast(playing == null ? i : i.putExtra("playing", playing.booleanValue()));
        phone.run();
    }

    @Test
    public void scanAndDeleteActions() throws Exception {
        ComponentName service = new ComponentName(drive.app, SyncService.class);
        File pta = Drive.write(new File(drive.syncr, "pta.xml"), "<playlists/>");
        // burt with a file path adds that file to the provider's files table.
        Drive.runService(SyncService.class, new Intent("burt").setComponent(service).putExtra("file", pta.getPath()).putExtra("goat", 0));
        assertEquals(Arrays.asList("syncr/pta.xml"), drive.rows(MediaStore.Files.getContentUri("external"), "_data"));

        File old = new File(music, "Old");
        drive.scanned(new File(old, "a.mp3"));
        drive.scanned(new File(old, "Sub/b.mp3"));
        // ernie with a folder path removes the folder and its subfolder from disk and their rows
        // from the provider, leaving only pta.xml.
        Drive.runService(SyncService.class, new Intent("ernie").setComponent(service).putExtra("file", old.getPath()));
        assertFalse(old.exists());
        assertEquals(Arrays.asList("syncr/pta.xml"), drive.rows(MediaStore.Files.getContentUri("external"), "_data"));
    }

    @Test
    public void migrationCopiesTheOtherInstallsFilesAndEndsTheDialog() throws Exception {
        // Package of the other install, whose files are copied and whose MigrationService gets the
        // follow-up intent.
        String other = "com.valrezo.iSyncr";
        // A device with a card, whose paths the app has looked up.
        File card = new File(drive.root, "card");
        File mine = new File(card, "Android/data/" + drive.app.getPackageName() + "/files");
        mine.mkdirs();
        // The static paths are set directly, so the storage lookups return the card folders.
        ReflectionHelpers.setStaticField(ExternalStorage.class, "secondaryPath", card.getPath());
        ReflectionHelpers.setStaticField(ExternalStorage.class, "primaryPath", mine.getPath());
        File theirs = new File(card, "Android/data/" + other + "/files");
        Drive.write(new File(theirs, "Music/a.mp3"), "ID3");
        ShadowStatFs.registerStats(theirs, 1000, 500, 500);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MigrationService.startMigration(main, other);
        // The dialog is set before the looper idles and the services run, so the finish below has
        // one to close.
        main.migrationDialog = new ProgressDialogFragment();
        main.showFragment(main.migrationDialog);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = drive.runStartedServices();

        assertEquals("ID3", Drive.read(new File(mine, "Music/a.mp3")));
        // The copy ends with a sync_finished broadcast.
        assertTrue(shadowOf(drive.app).getBroadcastIntents().stream().anyMatch(i -> "com.valrezo.sync_finished".equals(i.getAction())));
        Intent removeAll = started.stream().filter(i -> "removeall".equals(i.getAction())).findFirst().get();
        // removeall goes to MigrationService of the other package, not this one.
        assertEquals(new ComponentName(other, MigrationService.class.getName()), removeAll.getComponent());

        // The other install answers the same way: removeall here, then finre back.
        ComponentName me = new ComponentName(drive.app, MigrationService.class);
        // Running removeall here for the other package deletes this install's Music folder and
        // queues finre.
        Drive.runService(MigrationService.class, new Intent("removeall").setComponent(me).putExtra("package", other));
        assertFalse(new File(mine, "Music").exists());
        Intent finre = drive.runStartedServices().get(0);
        assertEquals("finre", finre.getAction());
        Drive.runService(MigrationService.class, new Intent("finre").setComponent(me).putExtra("package", other));
        // After finre, getFuu names the other package and the activity's migrationDialog is
        // cleared.
        assertEquals(other, AppUtils.getFuu(drive.app));
        assertNull(main.migrationDialog);
    }

    @Test
    public void providersServeSongsAndArtwork() throws Exception {
        File f = new File(music, "01 First.mp3");
        drive.scanned(f);
        // The rating is stored during the send, so the provider sees it without running a service.
        SyncService.sendRatingUpdate(drive.app, "First", "Artist A", "Album A", 5L, f.getAbsolutePath(), 0L);
        // Attached under the same authority the query URI uses.
        SongInfoProvider songs = Robolectric.setupContentProvider(SongInfoProvider.class, "com.valrezo.iSyncrLite.SongInfoProvider");
        try (Cursor c = drive.app.getContentResolver().query(Uri.parse("content://com.valrezo.iSyncrLite.SongInfoProvider/songs"),
                new String[] {"_name", "_rating"}, "_rating > 3", null, null)) {
            assertEquals(Arrays.asList("First,5"), drive.lines(c));
        } finally {
            // Shut down in finally, also when the assertion fails.
            songs.shutdown();
        }

        Robolectric.setupContentProvider(WidgetProvider.class, "com.valrezo.iSyncrLite.WidgetProvider");
        byte[] art = {1, 2, 3, 4};
        // Mode 0 writes a private file named artwork in the app's files folder.
        try (FileOutputStream out = drive.app.openFileOutput("artwork", 0)) {
            out.write(art);
        }
        try (InputStream in = drive.app.getContentResolver().openInputStream(WidgetProviderBase.artworkUri)) {
            byte[] got = new byte[8];
            // One read into an 8-byte buffer returns the 4 bytes written.
            assertEquals(4, in.read(got));
            assertArrayEquals(art, Arrays.copyOf(got, 4));
        }
    }
}
