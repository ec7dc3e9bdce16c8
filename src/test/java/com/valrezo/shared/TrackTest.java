package com.valrezo.shared;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.valrezo.MusicMonitor2.SongIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A played track crosses processes as intent extras (Track.buildTrackBundle, read back by
 * Track(Bundle)) and is kept on disk with Java serialization (the widget's "artworktrack").
 */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    @Test
    public void trackSurvivesIntentParcelAndSerialization() throws Exception {
        Bundle extras = Track.buildTrackBundle("Song", "Artist", "Album", new SongIdentifier(7, true), 3L,
                180000L, Track.PLAYSTATE_START, Track.CORE_PLAYER, "/music/song.mp3", 99L);
        Intent sent = new Intent("com.valrezo.test").putExtras(extras);
        Parcel p = Parcel.obtain();
        Intent received;
        try {
            sent.writeToParcel(p, 0);
            p.setDataPosition(0);
            received = Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
        received.setExtrasClassLoader(SongIdentifier.class.getClassLoader());
        Track t = new Track(received.getExtras());
        assertTrack(t);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(t);
        }
        Track stored;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            stored = (Track) in.readObject();
        }
        assertTrack(stored);
        assertEquals(t, stored);
    }

    private static void assertTrack(Track t) {
        assertEquals(new SongIdentifier(7, true), t.getAndroidSongID());
        assertEquals("Song|Artist|Album|3|180000|4|5|/music/song.mp3|99", t.getTrackTitle() + "|" + t.getArtist()
                + "|" + t.getAlbum() + "|" + t.getAlbumID() + "|" + t.getMillis() + "|" + t.getTrackState() + "|"
                + t.getTrackType() + "|" + t.getSongPath() + "|" + t.getPersistentID());
    }
}
