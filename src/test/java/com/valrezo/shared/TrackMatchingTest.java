/*
 * Checks how broadcasts and file paths are matched to songs in the media library. Two songs with
 * the same title but different artist and album are added through Phone.song, and the test expects
 * the tags to choose between them regardless of case. An id in the broadcast is trusted only when
 * its title agrees, and findTrack finds a file by its path or, failing that, by its name in a
 * folder of the same name.
 */
package com.valrezo.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.mediaWidget.Phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.media.MediaProviderStub;

@RunWith(RobolectricTestRunner.class)
public class TrackMatchingTest {

    /** Broadcasts are matched to library rows by id and title, or by title scored on artist and album; files by path or by name in a like-named folder. */
    @Test
    public void broadcastsAndPathsFindLibraryTracks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaProviderStub.register();
        File root = Phone.storage();
        new Phone();
        // Both rows are titled "Song", so only artist and album can tell them apart.
        long a = Phone.song(root, "Song", "Artist A", "Album A", 200000);
        long b = Phone.song(root, "Song", "Artist B", "Album B", 180000);

        // The tags are lower case yet should find B, whose stored artist comes back as "Artist B".
        Intent byTags = new Intent().putExtra("track", "song").putExtra("artist", "artist b").putExtra("album", "album b")
                .putExtra("systemTime", 10000L);
        Bundle found = new ExtrasIntentHandler().parseIntent(app, byTags);
        assertEquals(new SongIdentifier(b, false), found.getParcelable("songID"));
        assertEquals("Artist B", found.getString("artistName"));
        assertEquals(180000L, found.getLong("songLength"));
        // The expected path follows the Music/artist/album/title.mp3 layout the rows are given.
        assertEquals(new File(root, "Music/Artist B/Album B/Song.mp3").getPath(), found.getString("songPath"));

        Intent byId = new Intent().putExtra("com.valrezo.broadcast_action", "com.android.music.metachanged").putExtra("id", a)
                .putExtra("track", "Song");
        assertEquals("Album A", new StateBroadcastParser().parseIntent(app, byId).getString("albumName"));
        // A's title with B's id: the mismatch should give an invalid identifier, not song B.
        byId.putExtra("id", b).putExtra("track", "Other");
        Bundle wrongTitle = new StateBroadcastParser().parseIntent(app, byId);
        assertFalse(((SongIdentifier) wrongTitle.getParcelable("songID")).isValid());

        String pathA = new File(root, "Music/Artist A/Album A/Song.mp3").getPath();
        assertEquals(new SongIdentifier(a, false), TrackIntentHandler.findTrack(app, pathA, false).getAndroidSongID());
        // Under an unknown root, the folder "Album B" plus the name Song.mp3 still finds B; "Album
        // C" matches no song.
        Track moved = TrackIntentHandler.findTrack(app, "/mnt/other/Album B/Song.mp3", false);
        assertEquals(new SongIdentifier(b, false), moved.getAndroidSongID());
        assertNull(TrackIntentHandler.findTrack(app, "/mnt/other/Album C/Song.mp3", false));
    }
}
