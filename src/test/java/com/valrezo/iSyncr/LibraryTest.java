/*
 * Exercises the drive and play-count location screens, plus several library routines, each on a
 * fresh Drive. The drive tests go through ActivitySelectDrive, LibraryFragment and DriveCheckTask,
 * then check the stored selection and the next started activity. The other tests write files under
 * the drive's Music and syncr folders and call MediaCounter, MediaSyncer or TrackDatabase. They
 * compare media-provider rows or the songs table of the library database as comma-joined values,
 * with the drive root stripped from paths. setUp and tearDown create and delete the drive, so each
 * test starts from an empty volume with static storage paths cleared.
 */
package com.valrezo.iSyncr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.shared.Track;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The drive and play-count location choices, and the rules the USB pass rests on: playlist path
 * resolution, the ratings import, play-count arithmetic and the iSyncr.db upgrades.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private Drive drive;
    private File music;

    @Before
    public void setUp() {
        drive = new Drive();
        // Paths under this folder show up in assertions relative to the drive root, e.g.
        // "Music/A/x.mp3".
        music = new File(drive.root, "Music");
    }

    @After
    public void tearDown() {
        drive.close();
    }

    private void assertMainRestarted() {
        // Takes and removes the next started activity, so a later call checks only a later start.
        Intent next = shadowOf(drive.app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void driveChoiceIsSavedFromTheLibraryDialog() {
        // From Honeycomb on the drive screen closes itself and hands back to the main screen...
        ActivitySelectDrive selectDrive = Robolectric.buildActivity(ActivitySelectDrive.class).setup().get();
        assertTrue(selectDrive.isFinishing());
        assertMainRestarted();

        // ...where the library dialog offers the one mounted drive and saves the choice.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new LibraryFragment().show(host.getSupportFragmentManager(), "library");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only one volume is mounted, so the first item is the single-drive label.
        assertEquals(drive.app.getString(StringIds.singleDriveOption), dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        // Clicking item 0 stores install selection 1 and sends the app back to the main screen.
        assertEquals(1, AppUtils.getInstallSelection(drive.app));
        assertMainRestarted();

    }

    @Test
    public void driveCheckSavesTheChoiceAndTheLicenceCheckDecides() {
        ActivitySelectDrive screen = Robolectric.buildActivity(ActivitySelectDrive.class).setup().get();
        RadioGroup options = (RadioGroup) screen.findViewById(ViewIds.driveOptionGroup);
        // computeResult is called directly on the test thread; quitThread in finally stops the
        // task's thread even if an assertion fails.
        DriveCheckTask task = new DriveCheckTask(screen);
        try {
            // "None" needs no check: the finish dialog, and play counts are turned off.
            options.check(ViewIds.fourthOption);
            // Choosing the fourth option stores selection 4 and turns play counts off in the same
            // call.
            assertEquals(3, task.computeResult(new DriveCheckToken(task)));
            assertEquals(4, AppUtils.getInstallSelection(drive.app));
            assertFalse(AppUtils.isPlayCountEnabled(drive.app));
            // A drive: saved first, then the trial build's licence check refuses (the exit dialog).
            options.check(ViewIds.firstOption);
            assertEquals(5, task.computeResult(new DriveCheckToken(task)));
            // The selection is already stored even though the result is the refusal.
            assertEquals(1, AppUtils.getInstallSelection(drive.app));
            // With two drives, "device" (3) goes on to the play-count location screen after the dialogs.
            StorageConfig.scan(drive.app).valid = true;
            StorageConfig.scan(drive.app).title = new File(drive.root, "card").getPath();
            options.check(ViewIds.thirdOption);
            task.computeResult(new DriveCheckToken(task));
            // Clears starts made so far, so the check below sees only what finishSelection starts.
            shadowOf(drive.app).clearNextStartedActivities();
            screen.finishSelection();
            assertEquals(ActivitySelectPlayCount.class.getName(), shadowOf(drive.app).getNextStartedActivity().getComponent().getClassName());
            // The play-count screen shows the stored place, and none before one is chosen.
            ActivitySelectPlayCount place = Robolectric.buildActivity(ActivitySelectPlayCount.class).setup().get();
            // With no location stored, OK stays disabled.
            assertFalse(place.findViewById(ViewIds.okButton).isEnabled());
            AppUtils.setPlayCountLocation(drive.app, 1);
            // Built again after storing location 1, so that setup reads the stored value and
            // checks the first option.
            place = Robolectric.buildActivity(ActivitySelectPlayCount.class).setup().get();
            assertEquals(ViewIds.firstOption, ((RadioGroup) place.findViewById(ViewIds.playCountOptionGroup)).getCheckedRadioButtonId());
        } finally {
            task.quitThread();
        }
    }

    @Test
    public void plbLinesResolveAgainstTheirFolder() throws Exception {
        // scanned returns the provider row id; the expected play-order rows are built from these
        // ids.
        long x = drive.scanned(new File(music, "A/x.mp3"));
        long y = drive.scanned(new File(music, "A/B/y.mp3"));
        Drive.write(new File(music, "A/notscanned.mp3"), "ID3");
        // Traced lines: the BOM line with #EXTM3U and "# A\x.mp3" are comments; the blank line,
        // missing.mp3, the unscanned file and "ab" are dropped. "A//B\y.mp3" followed by spaces
        // and a tab resolves to A/B/y.mp3, and the second A/x.mp3 adds x again. That gives x, y, x
        // at orders 0, 1, 2.
        Drive.write(new File(music, "List.plb"), "\uFEFF#EXTM3U\n# A\\x.mp3\nA\\x.mp3\n\nA//B\\y.mp3  \t\nmissing.mp3\nA/notscanned.mp3\nab\nA/x.mp3\n");
        // commit writes the preference synchronously, so it is in place before the mount handling
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(drive.app).edit().putBoolean("forceplaylists", true).commit();

        MediaCounter.handleStorageMounted(drive.app);

        // The .plb yields one provider playlist named after the file, with an .m3u path beside it.
        assertEquals(Arrays.asList("List,Music/List.m3u"), drive.rows(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "_data"));
        // Comments, blank, short, missing and unscanned lines take no place in the order.
        assertEquals(Arrays.asList(x + ",0", y + ",1", x + ",2"),
            drive.rows(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), "audio_id", "play_order"));
    }

    private void tagged(File f, String title, String artist, String album) throws Exception {
        // Scans the file first, then sets tags on just that row through the _id selection.
        long id = drive.scanned(f);
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        drive.app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, "_id = " + id, null);
    }

    @Test
    public void ratingsImportMatchesTheBestFileAndFixesTags() throws Exception {
        // The same file name in two albums: the album in Ratings.xml picks the file.
        tagged(new File(music, "A/01 Song.mp3"), "Song", "Band", "Album A");
        tagged(new File(music, "B/01 Song.mp3"), "Song", "Band", "Album B");
        // An untagged podcast episode: the names and the podcast flags come from Ratings.xml.
        drive.scanned(new File(music, "P/ep1.mp3"));
        Drive.write(new File(drive.syncr, "Ratings.xml"), "<library>"
            + Drive.song("Song", "Band", "Album B", "01 Song.mp3", 4, 7, 1)
            + Drive.song("Episode 1", "Cast", "Show", "ep1.mp3", 3, 0, 2).replace("isPodcast=\"0\"", "isPodcast=\"1\"")
                .replace("bookmark=\"0\"", "bookmark=\"9000\"").replace("releaseDate=\"0\"", "releaseDate=\"1600000000\"")
            + "</library>");

        MediaSyncer.performSync(drive.app, "$$$");

        // Rows are ordered by _name, so the episode comes first. Its releaseDate of 1600000000
        // seconds is stored as 1600000000000 ms, and its bookmark of 9000 is kept. The song row
        // takes rating 4 and play count 7 from the Album B entry.
        assertEquals(Arrays.asList("Episode 1,Cast,Show,3,0,1600000000000,9000", "Song,Band,Album B,4,7,0,0"),
            drive.songs("_name", "_artist", "_album", "_rating", "_playcount", "_releaseDate", "_bookmarkTime"));
        // Provider rows are in insert order. Both Song files keep is_podcast 0 with null track and
        // bookmark. The episode row gets its title, podcast flag 1, the release date in ms in
        // track, and bookmark 9000.
        assertEquals(Arrays.asList("Song,0,null,null", "Song,0,null,null", "Episode 1,1,1600000000000,9000"),
            drive.rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", "is_podcast", "track", "bookmark"));
        // A successful import deletes Ratings.xml.
        assertFalse(new File(drive.syncr, "Ratings.xml").exists());
    }

    @Test
    public void filesTheScannerMissedAreImported() throws Exception {
        // The file is written but never inserted into the provider, so importFiles must create its
        // row.
        File copied = Drive.write(new File(music, "A/03 Third.mp3"), "ID3");
        Drive.write(new File(drive.syncr, "Ratings.xml"), "<library>" + Drive.song("Third", "Band", "LP", "03 Third.mp3", 4, 2, 3) + "</library>");

        MediaCounter.importFiles(drive.app, music, Arrays.asList(copied));

        // Title, artist and album come from the Ratings.xml entry matched by file name, and the
        // row is flagged as music.
        assertEquals(Arrays.asList("Music/A/03 Third.mp3,Third,Band,LP,1"),
            drive.rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", "title", "artist", "album", "is_music"));
    }

    @Test
    public void playCountsAddUp() throws Exception {
        File f = new File(music, "A/x.mp3");
        drive.scanned(f);
        ContentValues tags = new ContentValues();
        tags.put("title", "Tune");
        tags.put("artist", "Band");
        tags.put("album", "LP");
        // A null selection updates every row; the only row is the one just scanned.
        drive.app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tags, null, null);
        // A player that gives no path: the track is found in the library by its names.
        Track noPath = new Track(Track.buildTrackBundle("Tune", "Band", "LP", new SongIdentifier(0, false), 0, 0L, 3, 3, "Unknown", 0));

        MediaSyncer.updateTrackStats(drive.app, noPath, false, 1, 100L);
        MediaSyncer.updateTrackStats(drive.app, noPath, false, 3, 200L);
        // A skip and a play reported together count both.
        MediaSyncer.updateTrackStats(drive.app, noPath, true, 1, 300L);
        assertEquals(Arrays.asList("Music/A/x.mp3,Tune,5,300,1,300"),
            drive.songs("_path", "_name", "_playcount", "_playedDate", "_skipcount", "_skippedDate"));
    }

    @Test
    public void olderLibraryDatabasesAreUpgradedInPlace() {
        // The base schema has none of _releaseDate or the later columns. The second version adds
        // _duration through _bookmarkTime but still lacks _releaseDate.
        String v1 = "CREATE TABLE songs (_path TEXT PRIMARY KEY, _name TEXT, _artist TEXT, _album TEXT, _rating INTEGER,"
            + " _id INTEGER, _genre TEXT, _playcount INTEGER, _skipcount INTEGER, _year INTEGER, _playedDate INTEGER,"
            + " _isPodcast INTEGER, _dateAdded INTEGER, _skippedDate INTEGER, _trackNumber INTEGER";
        String[] versions = {
            v1 + ")",
            v1 + ", _duration INTEGER, _startTime INTEGER, _stopTime INTEGER, _albumRating INTEGER,"
                + " _volumeAdjustment INTEGER, _isGapless INTEGER, _bookmarkTime INTEGER)"};
        // User versions written into the old files. After TrackDatabase opens each one, the file
        // must report version 4.
        int[] userVersion = {1, 3};
        File file = new File(drive.syncr, "iSyncr.db");
        for (int i = 0; i < versions.length; i++) {
            // Deleting first makes each round start from a file that has only that round's old
            // schema and one row.
            file.delete();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL(versions[i]);
            old.execSQL("INSERT INTO songs (_path, _name, _rating) VALUES ('/m/a.mp3', 'A', 4)");
            old.setVersion(userVersion[i]);
            old.close();

            ContentValues v = new ContentValues();
            v.put("_releaseDate", 5L);
            v.put("_bookmarkTime", 6L);
            // release runs in finally, so the acquire/release pair stays balanced even when the
            // assertion fails.
            TrackDatabase.acquire();
            try {
                // Must find the row keyed by /m/a.mp3 and write both columns, which exist only
                // after the upgrade.
                assertTrue(TrackDatabase.updateSongWhere(drive.app, "/m/a.mp3", v));
            } finally {
                TrackDatabase.release();
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, 0);
            try {
                assertEquals(4, db.getVersion());
            } finally {
                db.close();
            }
            // The old rating survives the upgrade, the new values read back, and _duration is null
            // in both rounds because nothing sets it.
            assertEquals(Arrays.asList("A,4,5,6,null"), drive.songs("_name", "_rating", "_releaseDate", "_bookmarkTime", "_duration"));
        }
    }
}
