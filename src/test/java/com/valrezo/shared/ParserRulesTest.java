/*
 * Checks that each broadcast parser turns a player intent into a Bundle whose "trackState" names
 * the playback event, or into null when the broadcast is dropped. One parser instance is fed
 * several broadcasts in turn, and the expected states depend on what came before, so the order of
 * the calls is part of each test. setUp registers MediaProviderStub and builds a Phone for its
 * side effects before any parsing, and every intent comes from broadcast(), which sets the player
 * action and the time.
 */
package com.valrezo.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.valrezo.mediaWidget.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.media.MediaProviderStub;

@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaProviderStub.register();
        new Phone();
    }

    /** A broadcast as MusicBroadcastReceiver hands it on: the player's action and the time it came. */
    static Intent broadcast(String action, String track, long time) {
        // Title, artist and album go in only when a track is given, so passing null tests a
        // broadcast that carries no song at all.
        Intent i = new Intent("com.valrezo.MusicMonitor2.incoming").putExtra("com.valrezo.broadcast_action", action)
                .putExtra("systemTime", time);
        if (track != null) {
            i.putExtra("track", track).putExtra("artist", "Artist").putExtra("album", "Album");
        }
        return i;
    }

    int state(TrackIntentHandler parser, Intent intent) {
        return parser.parseIntent(app, intent).getInt("trackState");
    }

    /** The stock players' broadcasts: false starts, play state toggles, completion and repeats. */
    @Test
    public void stateBroadcastParser() {
        StateBroadcastParser p = new StateBroadcastParser();
        // The first metachanged for X starts it; the same song again at 2000 is dropped as a
        // repeat.
        assertEquals(Track.PLAYSTATE_START, state(p, broadcast("com.android.music.metachanged", "X", 1000)));
        assertNull(p.parseIntent(app, broadcast("com.android.music.metachanged", "X", 2000)));
        // Repeated playstatechanged for one song flips between resume and not playing, with no
        // play flag in the intent.
        assertEquals(Track.PLAYSTATE_RESUME, state(p, broadcast("com.android.music.playstatechanged", "X", 5000)));
        assertEquals(Track.PLAYSTATE_NOT_PLAYING, state(p, broadcast("com.android.music.playstatechanged", "X", 6000)));
        assertEquals(Track.PLAYSTATE_RESUME, state(p, broadcast("com.android.music.playstatechanged", "X", 7000)));

        // A playstatechanged at the very time of Y's start still counts as a toggle and yields not
        // playing.
        assertEquals(Track.PLAYSTATE_START, state(p, broadcast("com.android.music.metachanged", "Y", 20000)));
        assertEquals(Track.PLAYSTATE_NOT_PLAYING, state(p, broadcast("com.android.music.playstatechanged", "Y", 20000)));
        assertEquals(Track.PLAYSTATE_START, state(p, broadcast("com.android.music.metachanged", "Z", 30000)));
        assertEquals(Track.PLAYSTATE_NOT_PLAYING, state(p, broadcast("com.android.music.playstatechanged", "Z", 45000)));
        // Completion is reported once; a second playbackcomplete for Z a second later is dropped.
        assertEquals(Track.PLAYSTATE_COMPLETE, state(p, broadcast("com.android.music.playbackcomplete", "Z", 50000)));
        assertNull(p.parseIntent(app, broadcast("com.android.music.playbackcomplete", "Z", 51000)));

        // The htc action starts W paused, and an explicit playing=false turns a new song into a
        // pause.
        assertEquals(Track.PLAYSTATE_START_PAUSED, state(p, broadcast("com.htc.music.metachanged", "W", 60000)));
        assertEquals(Track.PLAYSTATE_PAUSE, state(p, broadcast("com.android.music.metachanged", "V", 61000).putExtra("playing", false)));
        // An extra whose key begins with the com.maxmpz.audioplayer prefix makes the parser ignore
        // the broadcast.
        assertNull(p.parseIntent(app, broadcast("com.android.music.metachanged", "U", 62000).putExtra("com.maxmpz.audioplayer.x", 1)));
        // With no track the parser still answers, as a pause of the previous song titled
        // "Unknown".
        Bundle lost = p.parseIntent(app, broadcast("com.android.music.metachanged", null, 63000));
        assertEquals(Track.PLAYSTATE_PAUSE_PREVIOUS, lost.getInt("trackState"));
        assertEquals("Unknown", lost.getString("trackTitle"));
    }

    /** The scrobbling-style broadcasts: de-duplication by song and time, state numbers, Last.fm's pause toggle. */
    @Test
    public void otherParsers() {
        // Primes song X at 1000 through another parser; only its effect on the later checks
        // matters, so the result is discarded.
        new StateBroadcastParser().parseIntent(app, broadcast("com.android.music.metachanged", "X", 1000));
        ExtrasIntentHandler extras = new ExtrasIntentHandler();
        // X again, 3000000 later, is dropped, as is the first Y at 4000; Y at 7000 is the one
        // accepted.
        assertNull(extras.parseIntent(app, broadcast("x", "X", 1000 + 3000000).putExtra("playing", true)));
        assertNull(extras.parseIntent(app, broadcast("x", "Y", 4000).putExtra("playing", true)));
        Bundle b = extras.parseIntent(app, broadcast("x", "Y", 7000).putExtra("playing", true).putExtra("secs", 120));
        assertEquals(Track.PLAYSTATE_PLAYING, b.getInt("trackState"));
        assertEquals(Track.JJC1138_TYPE, b.getInt(Track.WHO_DAT_KEY));
        // secs is in seconds: 120 becomes 120000 ms of song length.
        assertEquals(120000L, b.getLong("songLength"));
        assertNull(extras.parseIntent(app, broadcast("x", "Y", 9000).putExtra("net.jjc1138.android.scrobbler.x", 1)));

        StateIntentHandler states = new StateIntentHandler();
        // State numbers 0 and 1 map to start and resume, 2 and 3 both to pause; all use the same
        // time 10000.
        int[][] map = {{0, Track.PLAYSTATE_START}, {1, Track.PLAYSTATE_RESUME}, {2, Track.PLAYSTATE_PAUSE}, {3, Track.PLAYSTATE_PAUSE}};
        for (int[] m : map) {
            assertEquals(m[1], state(states, broadcast("x", "Y", 10000).putExtra("state", m[0])));
        }
        assertNull(states.parseIntent(app, broadcast("x", "Y", 10000).putExtra("state", 7)));

        LastFmBroadcastParser lastFm = new LastFmBroadcastParser();
        assertEquals(Track.PLAYSTATE_START, state(lastFm, broadcast("fm.last.android.metachanged", "Y", 0)));
        // Last.fm's paused broadcast toggles, so the same intent alternates pause, resume, pause.
        Intent paused = broadcast("fm.last.android.playbackpaused", null, 0).putExtra("position", 10);
        assertEquals(Track.PLAYSTATE_PAUSE, state(lastFm, paused));
        assertEquals(Track.PLAYSTATE_RESUME, state(lastFm, paused));
        assertEquals(Track.PLAYSTATE_PAUSE, state(lastFm, paused));
    }
}
