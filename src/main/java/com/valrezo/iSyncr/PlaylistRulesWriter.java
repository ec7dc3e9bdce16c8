/*
 * Rewrites a smart-playlist rules file as a SAX handler: the constructor opens the output file and
 * starts the lists root, parser callbacks copy each playlist and its rules from the source
 * document, and endDocument closes the last copied playlist, appends the replacement and closes
 * the file. A caller creates it, runs a SAX parse of the old rules through it, then reads
 * isSucceeded. Failures are recorded in succeeded instead of being thrown, and no state is reset,
 * so one writer serves a single parse.
 */
package com.valrezo.iSyncr;

import android.util.Xml;

import com.valrezo.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

// SAX handler that copies the parsed playlist rules into a new file, dropping the
// first playlist whose name matches the given one and appending that playlist
// (unless rulesOnly is set) at the end of the document.
public class PlaylistRulesWriter extends DefaultHandler {

    private XmlSerializer serializer;
    private FileOutputStream outputStream;

    /**
     * Becomes true at the first name match and stays true, which is what lets later playlists with
     * the same name through.
     */
    private boolean skipping = false;
    /**
     * False while inside the dropped playlist, so its rule elements are not copied; the next
     * copied playlist turns it back on.
     */
    private boolean writing = true;
    /**
     * True while a copied playlist's start tag is written but its end tag is not; end tags are
     * written lazily because endElement does nothing.
     */
    private boolean hasOpenPlaylist = false;

    private boolean rulesOnly = false;
    /**
     * Starts true and is only ever set to false; read through isSucceeded after the parse.
     */
    private boolean succeeded = true;

    private SmartPlaylist playlist;

    /**
     * If the file cannot be created or opened the constructor returns early with serializer unset;
     * later callbacks then fail inside their try blocks and set succeeded to false.
     */
    public PlaylistRulesWriter(File pathName, SmartPlaylist playlist, boolean rulesOnly) {
        outputStream = null;
        this.playlist = playlist;
        this.rulesOnly = rulesOnly;

        // If we fail to create the file, then forget about it
        try {
            pathName.createNewFile();
        } catch (IOException e) {
            return;
        }

        outputStream = null;
        try {
            // If we fail to open the file, then forget about it
            outputStream = FileUtils.openOutputStream(pathName);
        } catch (Exception e) {
            return;
        }
        // The root lists tag is opened here and closed only in endDocument, so the file is
        // complete XML only if the parse reaches endDocument.
        serializer = Xml.newSerializer();
        try {
            serializer.setOutput(outputStream, "UTF-8");

            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
                                  true);
            serializer.startTag(null, "lists");
        } catch (Exception e) {
            succeeded = false;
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
            // Elements without attributes, such as a bare root tag, are skipped; the output
            // already has its own root.
            if (atts.getLength() == 0) {
                return;
            }
            if (name.equals("playlist")) {
                String playlistName = atts.getValue("name");
                // Names match case-insensitively: with target name Rock, a source playlist named
                // rock is dropped, unless one was dropped already.
                if (skipping || !playlistName.equalsIgnoreCase(playlist.name)) {
                    writing = true;

                    // Close the previous copied playlist before opening this one.
                    if (hasOpenPlaylist) {
                        serializer.endTag(null, name);
                    }

                    serializer.startTag(null, name);

                    String limit = atts.getValue("limit");
                    String limitBy = atts.getValue("limitby");
                    String sortBy = atts.getValue("sortby");
                    String ascending = atts.getValue("ascending");

                    // Only these five attributes are carried over; any others on the source
                    // element are lost.
                    serializer.attribute(null, "name", playlistName);
                    serializer.attribute(null, "limit", limit);
                    serializer.attribute(null, "limitby", limitBy);
                    serializer.attribute(null, "sortby", sortBy);
                    serializer.attribute(null, "ascending", ascending);

                    hasOpenPlaylist = true;
                } else {
                    skipping = true;
                    writing = false;
                }
            } else if (writing) {
                serializer.startTag(null, name);

                String required = atts.getValue("required");
                String field = atts.getValue("field");
                String operation = atts.getValue("operation");
                String value = atts.getValue("value");

                serializer.attribute(null, "required", required);
                serializer.attribute(null, "field", field);
                serializer.attribute(null, "operation", operation);
                serializer.attribute(null, "value", value);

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
    }

    @Override
    public void endDocument()  {
        try {
            // Close the last copied playlist, left open by startElement.
            if (hasOpenPlaylist) {
                serializer.endTag(null, "playlist");
            }

            // rulesOnly turns the rewrite into a pure removal of the matched playlist.
            if (!rulesOnly) {
                serializer.startTag(null, "playlist");
                serializer.attribute(null, "name", playlist.name);
                // The int limit becomes text by concatenation, so 1000 is written as the attribute
                // value 1000.
                serializer.attribute(null, "limit", "" + playlist.limit);
                serializer.attribute(null, "limitby", playlist.limitBy);
                serializer.attribute(null, "sortby", playlist.sortBy);

                String asc = (playlist.ascending ? "true" : "false");
                serializer.attribute(null, "ascending", asc);

                // Rules are written in list order, and each element must be a FilterRule for the
                // cast to hold.
                Iterator it = playlist.rules.iterator();
                while (it.hasNext()) {
                    FilterRule rule = (FilterRule) it.next();
                    serializer.startTag(null, "rule");
                    String required = rule.required ? "true" : "false";
                    serializer.attribute(null, "required", required);
                    serializer.attribute(null, "field", rule.field);
                    serializer.attribute(null, "operation", rule.operation);
                    serializer.attribute(null, "value", rule.value);
                    serializer.endTag(null, "rule");
                }
                serializer.endTag(null, "playlist");
            }
            serializer.endTag(null, "lists");

            serializer.endDocument();
            serializer.flush();
            // If any step above throws, the finally block still flushes and closes the file.
            outputStream.close();
        } catch (Exception e) {
            succeeded = false;
        } finally {
            closeOutput();
        }
    }

    /**
     * Flushes pending serializer output and closes the file, each in its own try so a flush
     * failure still lets the close run; either failure clears succeeded. Does nothing if the file
     * was never opened.
     */
    private void closeOutput() {
        if (outputStream == null) {
            return;
        }
        try {
            if (serializer != null) {
                serializer.flush();
            }
        } catch (Exception e) {
            succeeded = false;
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            succeeded = false;
        }
    }

    /**
     * A fatal error ends the parse, so the file is closed here as endDocument may never run; what
     * was written so far stays in the file without its closing tags.
     */
    @Override
    public void fatalError(SAXParseException exception)  {
        succeeded = false;
        closeOutput();
    }

    /**
     * A recoverable error only marks the result failed; the parse and the copying continue.
     */
    @Override
    public void error(SAXParseException exception)  {
        succeeded = false;
    }
}
