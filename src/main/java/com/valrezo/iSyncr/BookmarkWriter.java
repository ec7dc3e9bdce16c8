/*
 * Rewrites a bookmarks XML document while a SAX parser reads the old one. Each parsed element that
 * has attributes is written back out through an XmlSerializer. The first element whose song,
 * artist, album and identifier match the target track gets the new position in place of its stored
 * one. If nothing matched by the end of the document, endDocument appends a new entry for the
 * track before closing the root. The constructor writes the document header and the opening root
 * tag, so it must run before parsing starts. Any failure clears ok, which isSuccessful reports.
 */
package com.valrezo.iSyncr;

import android.util.Xml;

import com.valrezo.shared.Track;
import com.valrezo.tools.FileNames;

import java.io.FileOutputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class BookmarkWriter extends DefaultHandler {
	private String songName;
	private String artistName;
	private String albumName;
	private String identifier;
	private Long bookmark;
	private XmlSerializer xmlSerializer;
	private Track track;
	/**
	 * Once set, later elements with the same keys are copied with their own stored position, so
	 * only the first match is updated.
	 */
	private boolean foundMatch = false;
	private boolean ok = true;

	public boolean isSuccessful() {
		return ok;
	}

	public BookmarkWriter(FileOutputStream oss, Track songData,
			Long persistantId, Long pos) throws IOException {
		track = songData;
		identifier = String.valueOf(persistantId);
		bookmark = pos;
		// The names are escaped here but the parsed attributes are compared as read, so a stored
		// entry matches only if it holds the escaped form.
		songName = FileNames.escapeFileName(songData.getTrackTitle());
		artistName = FileNames.escapeFileName(songData.getArtist());
		albumName = FileNames.escapeFileName(songData.getAlbum());

		xmlSerializer = Xml.newSerializer();
		try {
			xmlSerializer.setOutput(oss, "UTF-8");
			// Writes a UTF-8 declaration marked standalone="yes".
			xmlSerializer.startDocument(null, Boolean.valueOf(true));
			xmlSerializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			xmlSerializer.startTag(null, "bookmarks");
		} catch (Exception e) {
			ok = false;
			throw e;
		}
	}

	@Override
	public void startDocument()  
	{
	}

	@Override
	public void endDocument()  
	{
		try {
			// Appending here when no element matched means the track ends up with an entry either
			// way.
			if (!foundMatch)
			{
                writeBookmark(songName, artistName, albumName, identifier, bookmark);
			}
			xmlSerializer.endTag(null, "bookmarks");
			xmlSerializer.endDocument();
			xmlSerializer.flush();
		} catch (Exception e) {
			ok = false;
		}
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		String oldSongName;
		String oldArtistName;
		String oldAlbumName;
		String oldIdentifier;
		long oldBookmark;
		
		try {
			// The root element has no attributes, so it is skipped; its tag is already written by
			// the constructor and closed in endDocument.
			if (attributes.getLength() != 0)
			{
				// first check to see if this is the bookmark we were looking for
				oldSongName = attributes.getValue("songName");
				oldArtistName = attributes.getValue("artistName");
				oldAlbumName = attributes.getValue("albumName");
				oldIdentifier = attributes.getValue("identifier");
				// Entries that have no identifier are treated as "0" and written back with "0", so
				// they match only a track whose id string is "0".
				if (oldIdentifier == null)
					oldIdentifier = "0";
		
				if (!foundMatch
						&& songName.equals(attributes.getValue("songName"))
						&& artistName.equals(attributes.getValue("artistName"))
						&& albumName.equals(attributes.getValue("albumName"))
						&& identifier.equals(oldIdentifier)) {
					// Yes we found it!
					foundMatch = true;
					// The matched entry keeps its original attribute strings; only the position
					// changes.
					writeBookmark(oldSongName, oldArtistName, oldAlbumName, oldIdentifier, bookmark);
				} else { // Not this it - write it verbatim to the output stream
					// A missing or non-numeric bookmark attribute makes parseLong throw, which
					// clears ok and leaves this element out of the output.
					oldBookmark = Long.parseLong(attributes.getValue("bookmark"));
					writeBookmark(oldSongName, oldArtistName, oldAlbumName, oldIdentifier, oldBookmark);
				}
			}
		} catch (Exception e) {
			ok = false;
		}
	}

	/**
	 * Writes one bookmark element with five attributes; bookmark must be non-null because toString
	 * is called on it.
	 */
	private void writeBookmark(String songName, String artistName,
			String albumName, String identifier, Long bookmark)
			throws IOException {
		XmlSerializer xmlSerializer = this.xmlSerializer;
		xmlSerializer.startTag(null, "bookmark");
		xmlSerializer.attribute(null, "songName", songName);
		xmlSerializer.attribute(null, "artistName", artistName);
		xmlSerializer.attribute(null, "albumName", albumName);
		xmlSerializer.attribute(null, "identifier", identifier);
		xmlSerializer.attribute(null, "bookmark", bookmark.toString());
		xmlSerializer.endTag(null, "bookmark");
	}

	@Override
	public void characters(char[] ch, int start, int length)  
	{
	}

	@Override
	public void endElement(String uri, String localName, String name)
	{
	}

	@Override
	public void fatalError(SAXParseException exception) {
		// Parse errors only clear the flag; whatever was already serialized stays in the output
		// stream.
		ok = false;
	}

	@Override
	public void error(SAXParseException e) {
		ok = false;
	}
}
