/*
 * Checks RatingsSync's two XML files on the test storage. saveRating keeps DeltaRatings.xml at one
 * song element per song, updating a match in place and appending anything new. loadRatings reads
 * Ratings.xml into TrackInfo objects keyed by TrackInfo.buildKey.
 */
package com.valrezo.mediaWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.valrezo.shared.TrackInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stub.media.MediaProviderStub;

@RunWith(RobolectricTestRunner.class)
public class RatingsXmlTest {

    /**
     * Every song element in document order, so indexes follow the order the entries were written.
     */
    static NodeList songs(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("song");
    }

    /**
     * Joins five attributes with a bar, e.g. First|Artist A|Album A|5|11. An absent attribute
     * reads as an empty string.
     */
    static String song(NodeList songs, int i) {
        Element e = (Element) songs.item(i);
        return e.getAttribute("songName") + "|" + e.getAttribute("artistName") + "|" + e.getAttribute("albumName")
                + "|" + e.getAttribute("rating") + "|" + e.getAttribute("identifier");
    }

    /** DeltaRatings.xml: one entry per song, matched on name and album with either artist containing the other. */
    @Test
    public void deltaRatingsMatchAndAppend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaProviderStub.register();
        File root = Phone.storage();
        File delta = new File(root, "syncr/DeltaRatings.xml");
        RatingsSync.saveRating(app, 4, "First", "Artist A", "Album A", null, 11);
        RatingsSync.saveRating(app, 2, "Second", "Artist A", "Album A", null, 12);
        // Same name and album, and Artist A feat. B contains Artist A, so this updates the first
        // entry: its rating becomes 5 while its artist and position stay.
        RatingsSync.saveRating(app, 5, "First", "Artist A feat. B", "Album A", null, 11);
        // A different album is no match, so a third entry is appended after Second.
        RatingsSync.saveRating(app, 3, "First", "Artist A", "Other Album", null, 13);
        NodeList songs = songs(delta);
        assertEquals(3, songs.getLength());
        assertEquals("First|Artist A|Album A|5|11", song(songs, 0));
        assertEquals("Second|Artist A|Album A|2|12", song(songs, 1));
        assertEquals("First|Artist A|Other Album|3|13", song(songs, 2));

        // Once the desktop took DeltaRatings.xml away, the private copy starts afresh.
        delta.delete();
        // This save writes a file holding only the new song; the three earlier entries are not
        // carried over.
        RatingsSync.saveRating(app, 1, "Third", "Artist C", "Album C", null, 14);
        songs = songs(delta);
        assertEquals(1, songs.getLength());
        assertEquals("Third|Artist C|Album C|1|14", song(songs, 0));
        // The temporary file in the private files folder does not remain after a save.
        assertFalse(new File(app.getFilesDir(), "DRatings.xmltmp").exists());
    }

    /** Ratings.xml from the desktop: each song's attributes land in the TrackInfo fields the library sync reads. */
    @Test
    public void ratingsXmlLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Phone.storage();
        try (FileOutputStream out = new FileOutputStream(new File(root, "syncr/Ratings.xml"))) {
            // The second song carries only name, artist, album and rating, yet the size check
            // shows it is still loaded.
            out.write(("<library><song songName=\"First\" artistName=\"Artist A\" albumName=\"Album A\" rating=\"5\" playcount=\"12\""
                    + " skipcount=\"1\" lastPlayed=\"1700000000\" lastSkipped=\"1600000000\" filename=\"01 First.mp3\" identifier=\"111\"/>"
                    + "<song songName=\"Second\" artistName=\"Artist A\" albumName=\"Album A\" rating=\"2\"/></library>").getBytes("UTF-8"));
        }
        Map<?, ?> map = RatingsSync.loadRatings(app);
        assertEquals(2, map.size());
        // The key includes the filename attribute, so only the first song is looked up.
        TrackInfo t = (TrackInfo) map.get(TrackInfo.buildKey("First", "Artist A", "Album A", "01 First.mp3"));
        // Attributes land in fields by the mapping these asserts fix: rating to endTime, playcount
        // to lastPlayTime, skipcount to playTime and identifier to trackNumber.
        assertEquals(5, t.endTime.longValue());
        assertEquals(12, t.lastPlayTime.longValue());
        assertEquals(1, t.playTime.longValue());
        // lastPlayed and lastSkipped are multiplied by 1000, so 1700000000 becomes 1700000000000.
        assertEquals(1700000000000L, t.dateModified.longValue());
        assertEquals(1600000000000L, t.dateAdded.longValue());
        assertEquals(111, t.trackNumber.longValue());
    }
}
