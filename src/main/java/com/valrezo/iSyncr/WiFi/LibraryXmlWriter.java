/*
 * Rewrites a library XML document while SAX parses it, merging it with a map of current tracks
 * keyed by SyncFileUtils.buildKey. Each element that carries attributes is written again as a flat
 * child of a new library root. A track still in the map is written from its HostTrack fields and
 * removed from the map; any other element has its known attributes copied unchanged. endDocument
 * then appends the tracks left in the map, skipping those flagged isDrm, and hands the finished
 * file to closeAndMoveFile.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.util.Xml;

import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.tools.FileOutput;
import com.valrezo.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class LibraryXmlWriter extends XmlWriterBase
{
	/**
	 * This is the caller's map and it is changed here: matched entries are removed, so endDocument
	 * adds only tracks the parsed file lacked.
	 */
	private Map tracks = null;
	private boolean succeeded = true;
	private FileOutput writer = null;
	private OutputStream output = null;

	public LibraryXmlWriter(Context c, File outputFile, Map tracks)
	{

		this.tracks = tracks;

		try
		{
			writer = FileUtils.openOutput(c, outputFile, 0, new ErrorLogger());
			output = writer.getStream();
		}
		catch (FileNotFoundException e)
		{
			return;
		}

		serializer = Xml.newSerializer();

		try
		{
			serializer.setOutput(output, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			serializer.startTag(null, "library");

		}
		catch (Exception e)
		{
			succeeded = false;
		}
	}

	public boolean isSucceeded()
	{
		return succeeded;
	}

	public void startDocument()
	{
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
	{
		try
		{
			// Elements without attributes, such as the root or wrappers, produce no output, so
			// only attribute-bearing elements reappear under library.
			if (attributes.getLength() == 0)
				return;

			String trackTitle = readAttribute(attributes, "songName");
			String albumTitle = readAttribute(attributes, "albumName");
			// The key is built from unescaped values, with missing attributes as empty strings, so
			// map keys must be built the same way for any track to match.
			String songKey = SyncFileUtils.buildKey(trackTitle, readAttribute(attributes, "artistName"), albumTitle, readAttribute(attributes, "filename"));

			if (tracks.containsKey(songKey))
			{ // We still have it
				writeTrack((HostTrack)tracks.get(songKey), localName);
				tracks.remove(songKey);
				// Skip to the next song
			}
			else
			{
				serializer.startTag(null, localName);
				// Copy failures are swallowed so the finally block still closes the element and
				// the output stays well formed; a failure opening the tag reaches the outer catch
				// instead.
				try
				{

					copyAttribute(attributes, "songName");
					copyAttribute(attributes, "artistName");
					copyAttribute(attributes, "albumName");
					copyAttribute(attributes, "rating"); // bitrate
					copyAttribute(attributes, "lastPlayed"); // datecreated
					copyAttribute(attributes, "lastSkipped"); // datereleased
					copyAttribute(attributes, "skipcount"); // play cnt
					copyAttribute(attributes, "playcount"); // date modified
					copyAttribute(attributes, "isPodcast"); // isfavorite
					copyAttribute(attributes, "dateAdded"); // last played
					copyAttribute(attributes, "filename");
					copyAttribute(attributes, "identifier");
					copyAttribute(attributes, "bookmark"); // file size
					copyAttribute(attributes, "startTime"); // trackcount
					copyAttribute(attributes, "stopTime"); // discnum
					copyAttribute(attributes, "albumRating"); // track number
					copyAttribute(attributes, "volumeAdjustment"); // year number
					copyAttribute(attributes, "isGapless"); // artwork
					copyAttribute(attributes, "releaseDate"); // date synced

				}
				catch (Exception e)
				{
				}
				finally
				{
					serializer.endTag(null, localName);
				}

			}
		}
		catch (Exception e)
		{
			succeeded = false;
		}
	}

	/**
	 * Writes one element for the track under tagName, with fixed attribute names each carrying the
	 * field passed beside it. Millisecond values are divided by 1000, e.g. 1500000 becomes 1500.
	 * The fields from sizeBytes onward are written only when positive, and artwork only when true,
	 * so a missing value omits the attribute instead of writing zero.
	 */
	private void writeTrack(HostTrack h, String tagName) throws IOException
	{
		serializer.startTag(null, tagName);
		writeString("songName", h.title); // songName
		writeString("artistName", h.artist); // artistName
		writeString("albumName", h.album); // albumName
		writeLong("rating", h.bitRate); // rating
		writeLong("lastPlayed", (h.dateCreated / 1000)); // lastPlayed
		writeLong("lastSkipped", (h.dateReleased / 1000)); // lastSkipped
		writeLong("skipcount", h.playCount); // skipcount
		writeLong("playcount", h.dateModified); // playcount
		writeBoolean("isPodcast", Boolean.valueOf(h.isFavorite)); // isPodcast
		writeLong("dateAdded", (h.lastPlayed / 1000)); // dateAded
		writeString("filename", h.getFileName()); // filename
		writeLong("identifier", h.trackKey); // identifier
		if (h.sizeBytes > 0)
			writeLong("bookmark", h.sizeBytes);
		if (h.trackCount > 0)
			writeLong("startTime", h.trackCount); // startTime:trackcount
		if (h.discNumber > 0)
			writeLong("stopTime", h.discNumber); // stopTime:discnum
		if (h.trackNumber > 0)
			writeLong("albumRating", h.trackNumber); // albumRating:track number
		if (h.yearNumber > 0)
			writeLong("volumeAdjustment", h.yearNumber); // volumeAdjustment:
																		// yearnum
		if (h.hasArtwork)
			writeBoolean("isGapless", Boolean.valueOf(true));
		if (h.dateSynced > 0)
			writeLong("releaseDate", h.dateSynced / 1000);
		serializer.endTag(null, tagName);
	}

	public void characters(char[] ch, int start, int length)
	{
	}

	public void endElement(String namespaceURI, String localName, String qName)
	{
	}

	public void endDocument()
	{
		try
		{
			java.util.Iterator i = tracks.values().iterator();
			while (i.hasNext())
			{
				HostTrack t = (HostTrack)i.next();
				// Only the appended tracks are filtered on isDrm; tracks matched during parsing
				// were already written by startElement without this check.
				if (t.isDrm == false)
					writeTrack(t, "song");

			}
			serializer.endTag(null, "library");
			serializer.endDocument();
			serializer.flush();

			// Runs only after the closing tag is written and flushed; any earlier failure skips it
			// and just closes the stream.
			writer.closeAndMoveFile();

		}
		catch (Exception e)
		{
			this.succeeded = false;
			try
			{
				if (output != null)
					output.close();
			}
			catch (IOException ce)
			{
			}
		}
	}

	public void fatalError(SAXParseException e)
	{
		succeeded = false;
	}

	public void error(SAXParseException e)
	{
		succeeded = false;
	}

}
