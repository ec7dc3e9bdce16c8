/*
 * Checks live lists end to end. setUp writes four tracks as files and media-provider rows and
 * stores their library rows. Each test writes LiveLists.xml and runs the SyncService pass that the
 * mounted broadcast starts. members() then reads each resulting device playlist back as
 * comma-joined titles, so every expectation below follows from the four tracks' fields.
 */
package com.valrezo.iSyncr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of live lists as the sync pass applies them to the library (iSyncr.db) and the media provider. */
@RunWith(RobolectricTestRunner.class)
public class SmartPlaylistTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), the unit of the added and played offsets in
     * song().
     */
    static final long DAY = 86400000L;
    /**
     * Base time in milliseconds; day n of a track is T0 + n × DAY, e.g. day 2 is 1600172800000.
     */
    static final long T0 = 1600000000000L;
    /**
     * Action of the service start that sendMediaMounted leaves queued; sync() runs only the starts
     * carrying it.
     */
    static final String MOUNTED = "com.valrezo.livelist.media_mounted";

    private Application app;
    private Drive drive;
    private File root;
    /**
     * Kept so a test can change these two library rows and store them again.
     */
    private ContentValues beta;
    private ContentValues delta;

    /** A track on the phone (media provider row) and its library row as the desktop's ratings import leaves it. */
    static ContentValues song(File root, String title, String artist, String genre, int rating, int plays, int year, int addedDay, int playedDay, int podcast) throws Exception {
        // The file gets three bytes, so the provider's _data points at a file that exists.
        File f = new File(root, "Music/" + title + ".mp3");
        Drive.write(f, "ID3");
        ContentValues m = new ContentValues();
        m.put("_data", f.getAbsolutePath());
        m.put("title", title);
        m.put("artist", artist);
        m.put("album", "Album");
        m.put("is_music", 1);
        // Only the provider row is written here; the returned library row is stored when the
        // caller passes it to library().
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, m);
        ContentValues v = new ContentValues();
        v.put("_path", f.getAbsolutePath());
        v.put("_name", title);
        v.put("_artist", artist);
        v.put("_album", "Album");
        v.put("_genre", genre);
        v.put("_rating", rating);
        v.put("_playcount", plays);
        v.put("_year", year);
        v.put("_dateAdded", T0 + addedDay * DAY);
        // A playedDay of 0 stores 0 rather than T0, so a never-played track passes a lastPlayed
        // isLess rule, as Gamma does.
        v.put("_playedDate", playedDay == 0 ? 0 : T0 + playedDay * DAY);
        v.put("_isPodcast", podcast);
        return v;
    }

    static void library(ContentValues... songs) {
        // The database is acquired before the write and released in finally, so a failing update
        // does not leave it held.
        TrackDatabase.acquire();
        try {
            TrackDatabase.updateSongs(RuntimeEnvironment.getApplication(), Arrays.asList(songs));
        } finally {
            TrackDatabase.release();
        }
    }

    /** Titles of a device playlist's members in play order, or null when there is no such playlist. */
    static String members(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // A negative id means no playlist by that name; returning null keeps that apart from ""
        // for a list that exists with no members.
        int id = MediaCounter.getPlaylistId(app, name, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
        if (id < 0) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[] {"title"}, null, null, "play_order")) {
            while (c.moveToNext()) {
                // The separator goes only before the second and later titles, e.g. "Alpha,Delta".
                b.append(b.length() == 0 ? "" : ",").append(c.getString(0));
            }
        }
        return b.toString();
    }

    /** Runs the app's service starts of one action, as the system would, each until its worker is idle. */
    static void runStartedServices(Class<? extends Service> cls, String action) {
        Intent started;
        // Drains every queued start; starts of another class or action are taken off the queue and
        // dropped, not run.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(cls.getName()) && action.equals(started.getAction())) {
                Drive.runService(cls, started);
            }
        }
    }

    /**
     * Builds one playlist element; each rule string reads "AND|OR field operation value".
     */
    static String list(String name, int limit, String limitBy, String sortBy, boolean asc, String... rules) {
        StringBuilder b = new StringBuilder("<playlist name=\"" + name + "\" limit=\"" + limit + "\" limitby=\"" + limitBy
            + "\" sortby=\"" + sortBy + "\" ascending=\"" + asc + "\">");
        for (String r : rules) {
            // At most four parts, so a value holding spaces stays whole.
            String[] p = r.split(" ", 4);
            // Only a leading "AND" makes a required rule; "OR" or anything else makes it optional.
            b.append("<rule required=\"").append(p[0].equals("AND")).append("\" field=\"").append(p[1])
                .append("\" operation=\"").append(p[2]).append("\" value=\"").append(p[3]).append("\"/>");
        }
        return b.append("</playlist>").toString();
    }

    static String rule(String field, String op, String value) {
        // The list is named after its own rule text, which members() then looks up; the limit of
        // 100 exceeds the four tracks, so only the rule filters, and members come in title order.
        return list(field + " " + op + " " + value, 100, "highestRating", "title", true, "OR " + field + " " + op + " " + value);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        drive = new Drive();
        root = drive.root;
        // The four tracks: Alpha Ann/Rock/rating 5/10 plays/1999/added day 1/played day 30; Beta
        // Bob/Jazz/3/2/2005/day 2/day 10/podcast; Gamma Ann Lee/Rock/1/0/2010/day 3/never; Delta
        // Dan/Pop/4/7/2020/day 4/day 20.
        beta = song(root, "Beta", "Bob", "Jazz", 3, 2, 2005, 2, 10, 1);
        delta = song(root, "Delta", "Dan", "Pop", 4, 7, 2020, 4, 20, 0);
        library(song(root, "Alpha", "Ann", "Rock", 5, 10, 1999, 1, 30, 0), beta,
            song(root, "Gamma", "Ann Lee", "Rock", 1, 0, 2010, 3, 0, 0), delta);
    }

    @After
    public void tearDown() {
        drive.close();
    }

    /** The desktop's LiveLists.xml, then the pass the app starts after a live list is saved. */
    void sync(String... lists) throws Exception {
        // All given lists go into one lists element, so each call rewrites the file with only
        // these lists.
        Drive.write(new File(root, "syncr/LiveLists.xml"), ("<lists>" + String.join("", lists) + "</lists>"));
        SyncService.sendMediaMounted(app, null, true);
        runStartedServices(SyncService.class, MOUNTED);
    }

    @Test
    public void rulesOnEachKindOfField() throws Exception {
        sync(rule("artist", "is", "Ann"), rule("artist", "contains", "ann"), rule("artist", "doesNotContain", "Ann"),
            rule("genre", "isNot", "Rock"),
            rule("rating", "is", "4"), rule("playCount", "isGreater", "2"), rule("year", "isLess", "2006"),
            rule("year", "between", "2000-2015"),
            // dates in seconds (as the desktop writes them) or milliseconds (as the editor does)
            rule("dateAdded", "isGreater", String.valueOf((T0 + 2 * DAY) / 1000)),
            rule("lastPlayed", "isLess", String.valueOf(T0 + 25 * DAY)),
            rule("isPodcast", "is", "1"), rule("isPodcast", "isNot", "1"),
            rule("artist", "is", "Nobody"));

        // "is" matches the whole artist, so "Ann Lee" fails; "contains" ignores case, so "ann"
        // matches both Ann and Ann Lee.
        assertEquals("Alpha", members("artist is Ann"));
        assertEquals("Alpha,Gamma", members("artist contains ann"));
        assertEquals("Beta,Delta", members("artist doesNotContain Ann"));
        assertEquals("Beta,Delta", members("genre isNot Rock"));
        assertEquals("Delta", members("rating is 4"));
        // Comparisons are strict: 10 and 7 plays exceed 2, Beta's 2 does not; years 1999 and 2005
        // are below 2006.
        assertEquals("Alpha,Delta", members("playCount isGreater 2"));
        assertEquals("Alpha,Beta", members("year isLess 2006"));
        // Bounds 2000 and 2015 take 2005 and 2010 and leave out 1999 and 2020.
        assertEquals("Beta,Gamma", members("year between 2000-2015"));
        // The bound is 1600172800 s, Beta's added time exactly; isGreater is strict, so only days
        // 3 and 4 remain, listed by title.
        assertEquals("Delta,Gamma", members("dateAdded isGreater " + (T0 + 2 * DAY) / 1000));
        // Gamma's played date of 0 is below the bound along with days 10 and 20; Alpha's day 30 is
        // not.
        assertEquals("Beta,Delta,Gamma", members("lastPlayed isLess " + (T0 + 25 * DAY)));
        assertEquals("Beta", members("isPodcast is 1"));
        assertEquals("Alpha,Delta,Gamma", members("isPodcast isNot 1"));
        // The playlist is still created, hence "" and not null.
        assertEquals("", members("artist is Nobody"));
    }

    @Test
    public void requiredRulesLimitAndSort() throws Exception {
        sync(list("and-or", 100, "highestRating", "title", true, "AND rating isGreater 2", "OR artist contains Ann", "OR genre is Pop"),
            list("and-and", 100, "highestRating", "title", true, "AND genre is Rock", "AND rating isLess 3"),
            list("and-none", 100, "highestRating", "title", true, "AND rating isGreater 5", "OR artist contains Ann"),
            list("bad-between", 100, "highestRating", "title", true, "OR year between 2000", "OR genre is Pop", "AND year between x"),
            list("top2", 2, "highestRating", "title", true, "OR rating isGreater 0"),
            list("bottom2", 2, "lowestRating", "rating", false, "OR rating isGreater 0"),
            list("most-played", 3, "mostOftenPlayed", "playCount", true, "OR playCount isGreater -1"),
            list("least-played", 1, "leastOftenPlayed", "title", true, "OR playCount isGreater -1"),
            list("newest", 1, "mostRecentlyAdded", "title", true, "OR rating isGreater 0"),
            list("oldest", 1, "leastRecentlyAdded", "title", true, "OR rating isGreater 0"),
            list("last-played", 2, "mostRecentlyPlayed", "year", false, "OR rating isGreater 0"),
            list("by-artist", 100, "highestRating", "artist", false, "OR rating isGreater 0"));

        // Rating over 2 leaves Alpha, Beta and Delta; of these, Alpha has artist Ann and Delta
        // genre Pop, while Beta matches neither optional rule.
        assertEquals("Alpha,Delta", members("and-or"));
        // With no optional rules the required ones alone decide: Gamma is the only Rock track
        // rated under 3.
        assertEquals("Gamma", members("and-and"));
        assertEquals("", members("and-none"));
        assertEquals("Delta", members("bad-between")); // a between without two bounds is left out
        // The limit picks by rating (5 and 4), then the sort orders the two by title.
        assertEquals("Alpha,Delta", members("top2"));
        // lowestRating picks ratings 1 and 3, and the descending rating sort puts Beta (3) before
        // Gamma (1).
        assertEquals("Beta,Gamma", members("bottom2"));
        // isGreater -1 lets Gamma's 0 plays in; the top three by plays are 10, 7 and 2, listed by
        // ascending play count.
        assertEquals("Beta,Delta,Alpha", members("most-played"));
        // Gamma has the fewest plays (0); newest and oldest take added days 4 and 1.
        assertEquals("Gamma", members("least-played"));
        assertEquals("Delta", members("newest"));
        assertEquals("Alpha", members("oldest"));
        // Played days 30 and 20 win, then the descending year sort puts 2020 before 1999.
        assertEquals("Delta,Alpha", members("last-played"));
        // Descending artist order: Dan, Bob, Ann Lee, Ann.
        assertEquals("Delta,Beta,Gamma,Alpha", members("by-artist"));
    }

    @Test
    public void listsFollowTheLibraryOnTheNextPass() throws Exception {
        String top = list("top", 100, "highestRating", "title", true, "OR rating isGreater 3");
        sync(top);
        // Ratings 5 and 4 are the only ones over 3.
        assertEquals("Alpha,Delta", members("top"));

        // re-rated on the desktop, and a track gone from the phone
        beta.put("_rating", 5);
        delta.put("_rating", 2);
        // Only the two changed rows are stored again; Alpha's library row keeps rating 5.
        library(beta, delta);
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title = 'Alpha'", null);
        sync(top);
        // Alpha still rates 5 in the library but has no provider row, so it is left out; Delta now
        // rates 2, so Beta (5) alone remains.
        assertEquals("Beta", members("top"));
    }
}
