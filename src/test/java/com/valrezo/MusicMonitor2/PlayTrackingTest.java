/*
 * Robolectric tests that drive the app with the broadcasts a stock player sends and check the
 * resulting play and skip counts in TrackDatabase. setUp registers MediaProviderStub, adds two
 * songs of one album and builds a Phone. Each broadcast is followed by phone.run(), and later()
 * advances the shadow clock between broadcasts, so counted time comes only from later().
 */
package com.valrezo.MusicMonitor2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import com.valrezo.iSyncr.TrackDatabase;
import com.valrezo.mediaWidget.Phone;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import stub.media.MediaProviderStub;

// The receiver stamps broadcasts with System.currentTimeMillis(), which follows Robolectric's clock
// only in instrumented packages.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valrezo.MusicMonitor2")
public class PlayTrackingTest {
    Application app;
    Phone phone;
    long first;
    long second;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaProviderStub.register();
        File root = Phone.storage();
        first = Phone.song(root, "First", "Artist A", "Album A", 200000);
        second = Phone.song(root, "Second", "Artist A", "Album A", 180000);
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /** A stock player's broadcast, as com.android.music sends it. */
    void player(String what, long id, String title, Boolean playing) throws Exception {
        // The action is com.android.music.<what>, e.g. metachanged, playstatechanged or
        // playbackcomplete.
        Intent i = new Intent("com.android.music." + what).putExtra("id", id).putExtra("track", title)
                .putExtra("artist", "Artist A").putExtra("album", "Album A");
        // A null playing leaves the extra out, as for playbackcomplete below.
        if (playing != null) {
            i.putExtra("playing", playing.booleanValue());
        }
        app.sendBroadcast(i);
        phone.run();
    }

    void play(long id, String title) throws Exception {
        player("metachanged", id, title, true);
    }

    static void later(long seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
    }

    /** Play and skip counts of a song in the library database, or zeros without a row. */
    long[] counts(String title) {
        // release runs in finally, even when the query throws.
        TrackDatabase.acquire();
        // sqlEscapeString quotes the title, e.g. First becomes 'First'.
        try (Cursor c = TrackDatabase.querySongs(app, new String[] {"_playcount", "_skipcount"}, "_name = " + DatabaseUtils.sqlEscapeString(title))) {
            // A null cursor or a missing row gives zeros, so a song with no counts asserts as 0
            // plays, 0 skips.
            return c != null && c.moveToFirst() ? new long[] {c.getLong(0), c.getLong(1)} : new long[] {0, 0};
        } finally {
            TrackDatabase.release();
        }
    }

    void assertCounts(String title, long plays, long skips) {
        long[] c = counts(title);
        assertEquals(title + " plays", plays, c[0]);
        assertEquals(title + " skips", skips, c[1]);
    }

    /** Job 6: a player's broadcasts for a track played past the play count sense end in a play count. */
    @Test
    public void playedTrackEndsInPlayCount() throws Exception {
        play(first, "First");
        later(160);
        play(second, "Second");
        // Switching after 160 seconds gives First one play; Second, still playing, has no count
        // yet.
        assertCounts("First", 1, 0);
        assertCounts("Second", 0, 0);
    }

    /** Pauses don't count as playing; a track left early is a skip; the settings decide what is sent. */
    @Test
    public void playsSkipsAndSettings() throws Exception {
        play(first, "First");
        later(100);
        player("playstatechanged", first, "First", false);
        later(300);
        player("playstatechanged", first, "First", true);
        later(40);
        play(second, "Second");
        // First played 100 + 40 = 140 seconds, and the 300 paused seconds do not count; left at
        // that point, it gets a skip, not a play.
        assertCounts("First", 0, 1);

        later(140);
        player("playstatechanged", second, "Second", false);
        later(5);
        player("playbackcomplete", second, "Second", null);
        // A playbackcomplete after 140 played seconds gives Second a play.
        assertCounts("Second", 1, 0);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("skipthresholdkey", false).commit();
        play(first, "First");
        later(190);
        play(second, "Second");
        // With skipthresholdkey off, 190 seconds and a switch take First from 0 plays and 1 skip
        // to 1 play and 2 skips; counts accumulate over the whole test.
        assertCounts("First", 1, 2);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("esc", false).commit();
        later(10);
        play(first, "First");
        // With esc off, leaving Second after 10 seconds adds no skip.
        assertCounts("Second", 1, 0);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("playcountenabled", false).commit();
        later(200);
        play(second, "Second");
        // With playcountenabled off, 200 seconds of First change nothing, though that is more than
        // the 160 that earned a play in the first test.
        assertCounts("First", 1, 2);
    }
}
