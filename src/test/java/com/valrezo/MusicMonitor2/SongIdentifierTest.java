package com.valrezo.MusicMonitor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SongIdentifier names one MediaStore song on one volume. It travels in Parcels (Track bundles in
 * intents) and is compared with ids taken from player broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class SongIdentifierTest {

    @Test
    public void parcelRoundTripKeepsIdAndVolume() {
        SongIdentifier[] ids = {
                new SongIdentifier(42, false),
                new SongIdentifier(Long.MAX_VALUE - 1, true),
                SongIdentifier.getInvalidIdentifier() };
        for (SongIdentifier id : ids) {
            Parcel p = Parcel.obtain();
            try {
                p.writeParcelable(id, 0);
                p.setDataPosition(0);
                SongIdentifier back = p.readParcelable(SongIdentifier.class.getClassLoader());
                assertEquals(id, back);
                assertEquals(id.hashCode(), back.hashCode());
                assertEquals(id.isPhoneStorage(), back.isPhoneStorage());
                assertEquals(id.isValid(), back.isValid());
                assertEquals(0, p.dataAvail());
            } finally {
                p.recycle();
            }
        }
    }

    @Test
    public void identifierFromContentUriMatchesIdAndVolume() {
        // Players may send the song as a content Uri instead of a number.
        Uri external = Uri.parse("content://media/external/audio/media/12");
        Uri phone = Uri.parse("content://media/phoneStorage/audio/media/12");
        assertEquals(new SongIdentifier(12, false), new SongIdentifier(external));
        assertEquals(new SongIdentifier(12, true), new SongIdentifier(phone));
        assertNotEquals(new SongIdentifier(external), new SongIdentifier(phone));
        assertFalse(new SongIdentifier(Uri.parse("content://media/external/audio/media")).isValid());
        assertFalse(new SongIdentifier(0, false).isValid());

        // Uris built back from it point at the same song on the same volume.
        SongIdentifier id = new SongIdentifier(phone);
        assertEquals(phone, id.getContentURI(MediaStore.Audio.Media.getContentUri("phoneStorage")));
        assertEquals(Uri.parse("content://media/phoneStorage/audio/media/12/albumart"), id.getAlbumArtUri());
        id.setIsPhoneStorage(false);
        assertEquals(Uri.parse("content://media/external/audio/media/12/albumart"), id.getAlbumArtUri());
        assertTrue(id.equals(new SongIdentifier(external)));
    }
}
