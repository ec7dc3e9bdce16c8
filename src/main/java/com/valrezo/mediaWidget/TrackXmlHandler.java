/*
 * SAX handler that turns each element carrying attributes into a TrackInfo and puts it in the
 * caller's map under the track's getKey value. Each field is read from the attribute named in its
 * parse call. Missing or unreadable values become empty strings, 0 or false. A later element with
 * the same key replaces the earlier one.
 */
package com.valrezo.mediaWidget;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.valrezo.shared.TrackInfo;
import com.valrezo.tools.FileNames;

public class TrackXmlHandler extends DefaultHandler 
{
	private boolean valid = true;
	/**
	 * Owned by the caller and filled in place. It must be non-null; otherwise put throws and the
	 * element is skipped.
	 */
	private Map tracks = null;
	
	public TrackXmlHandler(Map tracks) 
	{
		this.tracks = tracks;
	}
	
	@Override
	public void startDocument() 
	{	
	}
	
	@Override
	public void characters(char[] ch, int start, int length) 
	{
	}
	
	@Override
	public void endElement(String namespaceURI, String name, String prefixedName)
	{	
	}
	
	private String parseString(Attributes attr, String target)
	{
		String name = attr.getValue(target);
		if (name != null)
		{
			// Attribute text passes through FileNames.unescapeFileName; a missing attribute gives
			// an empty string.
			return FileNames.unescapeFileName(name);
		}
		else
			return "";
	}
	
	private boolean parseBoolean(Attributes attr, String target)
	{
		boolean isPodcast = false;
		
		final String value = attr.getValue(target);
		if (value != null)
		{
			try
			{
				int val = Integer.parseInt(value);
				// Only the integer 1 gives true: "0", "2", "true" or a missing attribute all give
				// false.
				isPodcast = val == 1;
			}
			catch (final Exception e)
			{
				// default to false
			}
		}
		
		return isPodcast;
	}
	
	private long parseLong(Attributes attr, String target)
	{
		long retval = 0;
		
		final String value = attr.getValue(target);
		if (value != null)
		{
			try
			{
				// Missing or non-numeric text, or a value beyond long range, leaves 0.
				retval = Long.parseLong(value);
			}
			catch (final Exception e)
			{
				// unparsable value, we will ignore and move on
			}
		}
		
		return retval;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String prefixedName, Attributes attr)
	{
		try
		{
			if (attr.getLength() != 0)
			{
				final TrackInfo playerTrack = new TrackInfo();
				// required info
				playerTrack.title = parseString(attr, "songName");
				playerTrack.album = parseString(attr, "albumName");
				playerTrack.artist = parseString(attr, "artistName");
				playerTrack.endTime = parseLong(attr, "rating");
				
				// If a call in this block throws, fields set before it keep their values and the
				// rest stay at their defaults; the track is still stored.
				try
				{
					playerTrack.playTime = parseLong(attr, "skipcount");
					playerTrack.lastPlayTime = parseLong(attr, "playcount");
					// These attribute values are multiplied by 1000, so 1700 becomes 1700000.
					playerTrack.dateModified = (parseLong(attr, "lastPlayed") * 1000L);
					playerTrack.dateAdded = (parseLong(attr, "lastSkipped") * 1000L);
					playerTrack.path = parseString(attr, "filename");
				
					// optional extended fields
					playerTrack.isPlaying = parseBoolean(attr, "isPodcast");
					playerTrack.bookmark = (parseLong(attr, "dateAdded") * 1000L);
				
					playerTrack.trackNumber = parseLong(attr, "identifier");
				
					playerTrack.discNumber = parseLong(attr, "bookmark");
					playerTrack.playCount = parseLong(attr, "startTime");
					playerTrack.skipCount = parseLong(attr, "stopTime");
					
					playerTrack.bitrate = parseLong(attr, "volumeAdjustment");
					playerTrack.isFavorite = parseBoolean(attr, "isGapless");
					
					playerTrack.sampleRate = parseLong(attr, "releaseDate") * 1000L;
				}
				catch (final Exception e)
				{
					// bad optional field, we will ignore and move on
				}
				
				final String key = playerTrack.getKey();
				tracks.put(key, playerTrack);
			}
			else
			{
				// no attributes, so lets ignore the tag
			}
		}
		catch (final Exception e)
		{
			// something went horribly wrong with the xml parsing, so we will skip this element
		}
	}
	
	@Override
	public void fatalError(SAXParseException e)
	{
		// Both error callbacks only clear valid; tracks already put into the map stay there.
		valid = false;
	}
	
	@Override
	public void error(SAXParseException e)
	{
		valid = false;
	}
}
