/*
 * Rewrites a playlists-with-songs XML document as a SAX handler writing to a stream the caller
 * supplies: the constructor opens the playlists root, startElement and endElement copy every
 * playlist and song except those whose name equals the target, and endDocument appends the target
 * playlist rebuilt from the given tracks and ids. The caller runs the parse through it, then
 * checks isSucceeded; the stream is flushed but never closed here. Errors after construction are
 * recorded in succeeded, except endElement's, which only go to ErrorLogger.
 */
package com.valrezo.iSyncr;

import android.util.Xml;

import com.valrezo.shared.Track;
import com.valrezo.tools.FileNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class PlaylistSongsXmlWriter extends DefaultHandler {

    static byte[] salt = {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0
    };
    static byte[] iv = {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Parallel to tracks: entry i is written as the identifier of track i, so it must hold at
     * least as many entries as tracks.
     */
    private List trackIds;
    private List tracks;
    /**
     * Kept in escaped form, which is both the form compared against source names and the form
     * written out.
     */
    private String playlistName;
    private String oldPlaylistName;

    private XmlSerializer serializer;
    private boolean skipping = false;
    /**
     * True from a target playlist's start tag to its end; songs seen meanwhile are dropped.
     */
    private boolean inTargetPlaylist = false;

    private boolean succeeded = true;

    public PlaylistSongsXmlWriter(FileOutputStream out, String playlistName, String oldPlaylistName, List tracks, List trackIds) throws IOException {
        this.playlistName = FileNames.escapeFileName(playlistName);
        this.oldPlaylistName = oldPlaylistName;
        this.tracks = tracks;
        this.trackIds = trackIds;

        serializer = Xml.newSerializer();
        try {
            serializer.setOutput(out, "UTF-8");

            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
                                  true);
            serializer.startTag(null, "playlists");
        } catch (Exception e) {
            succeeded = false;
            // A setup failure marks succeeded and is rethrown, so the caller gets no writer whose
            // root tag was not started.
            throw e;
        }
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    @Override
    public void startDocument()  {
    }

    @Override
    public void startElement(String URI, String name, String qName, Attributes atts) {
        try {
            if (atts.getLength() == 0) {
                return;
            }
            if (name.equals("playlist")) {
                String playlistName = atts.getValue("name");
                // Exact, case-sensitive match against the escaped name; every matching playlist is
                // dropped, not just the first, since the flag is set anew for each.
                if (playlistName.equals(this.playlistName)) {
                    inTargetPlaylist = true;
                }
                if (!inTargetPlaylist) {
                    serializer.startTag(null, name);
                    serializer.attribute(null, "name", atts.getValue("name"));
                }
            } else if (!inTargetPlaylist && name.equals("song")) {
                serializer.startTag(null, name);
                serializer.attribute(null, "songName", atts.getValue("songName"));
                serializer.attribute(null, "artistName", atts.getValue("artistName"));
                serializer.attribute(null, "albumName", atts.getValue("albumName"));
                serializer.attribute(null, "filename", atts.getValue("filename"));
                serializer.attribute(null, "identifier", atts.getValue("identifier"));
                serializer.endTag(null, name);
            }
        } catch (Exception e) {
            succeeded = false;
        }
    }

    @Override
    public void characters(char ch[], int start, int length)  {
    }

    @Override
    public void endElement(String URI, String name, String qName) {
        // The flag is cleared at the close of every playlist so dropping does not spill into the
        // next one; end tag failures are only logged and leave succeeded untouched.
        if (name.equals("playlist")) {
            if (!inTargetPlaylist) {
                try {
                    serializer.endTag(null, "playlist");
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            }
            inTargetPlaylist = false;
        }
    }

    @Override
    public void endDocument()  {
        try {
            serializer.startTag(null, "playlist");
            serializer.attribute(null, "name", playlistName);
            // oldName is written only when the old name is non-null and non-empty.
            if ((oldPlaylistName != null) && (!oldPlaylistName.equals(""))) {
                serializer.attribute(null, "oldName", oldPlaylistName);
            }
            int nxt = 0;
            // One song per track, in list order, with nxt walking trackIds in step: tracks [A, B]
            // with ids [17, 42] give A identifier 17 and B 42. A shorter id list throws, which
            // clears succeeded and leaves the document unfinished.
            for(Object o : tracks)
            {
                Track ks = (Track)o;
                serializer.startTag(null, "song");
                serializer.attribute(null, "songName", FileNames.escapeFileName(ks.getTrackTitle()));
                serializer.attribute(null, "artistName", FileNames.escapeFileName(ks.getArtist()));
                serializer.attribute(null, "albumName", FileNames.escapeFileName(ks.getAlbum()));

                String trackId = String.valueOf(this.trackIds.get(nxt));

                serializer.attribute(null, "identifier", trackId);

                // Only the last path segment is stored: a song path /sdcard/Music/x.mp3 gives
                // filename x.mp3, then escaped.
                File f = new File(ks.getSongPath());
                String filename = FileNames.escapeFileName(f.getName());
                serializer.attribute(null, "filename", filename);
                serializer.endTag(null, "song");
                ++nxt;
            }

            serializer.endTag(null, "playlist");
            serializer.endTag(null, "playlists");

            serializer.endDocument();
            // Flushing pushes the buffered XML into the caller's stream, which stays open.
            serializer.flush();
        } catch (Exception e) {
            succeeded = false;
        }
    }

    @Override
    public void fatalError(SAXParseException exception)  {
        succeeded = false;
    }

    @Override
    public void error(SAXParseException exception)  {
        succeeded = false;
    }
}
