package com.valrezo.mediaWidget;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.valrezo.shared.TrackInfo;
import com.valrezo.tools.FileNames;

/**
 * Turns every element that has attributes into a TrackInfo stored in the map by its key; a later
 * track with the same key replaces the earlier one.
 */
public class TrackXmlHandler extends DefaultHandler 
{
	/**
	 * Cleared by error and fatalError.
	 */
	private boolean valid = true;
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
	
	/**
	 * A missing attribute gives an empty string; present values go through unescapeFileName.
	 */
	private String parseString(Attributes attr, String target)
	{
		String name = attr.getValue(target);
		if (name != null)
		{
			return FileNames.unescapeFileName(name);
		}
		else
			return "";
	}
	
	/**
	 * Only the integer 1 is true; "true", "2", missing or non-numeric values give false.
	 */
	private boolean parseBoolean(Attributes attr, String target)
	{
		boolean isPodcast = false;
		
		final String value = attr.getValue(target);
		if (value != null)
		{
			try
			{
				int val = Integer.parseInt(value);
				isPodcast = val == 1;
			}
			catch (final Exception e)
			{
				// default to false
			}
		}
		
		return isPodcast;
	}
	
	/**
	 * Missing or unparsable values give 0.
	 */
	private long parseLong(Attributes attr, String target)
	{
		long retval = 0;
		
		final String value = attr.getValue(target);
		if (value != null)
		{
			try
			{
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
				playerTrack.songName = parseString(attr, "songName");
				playerTrack.albumName = parseString(attr, "albumName");
				playerTrack.artistName = parseString(attr, "artistName");
				playerTrack.rating = parseLong(attr, "rating");
				
				// If anything here throws, fields already set are kept and the track is still
				// stored.
				try
				{
					playerTrack.skipCount = parseLong(attr, "skipcount");
					playerTrack.playCount = parseLong(attr, "playcount");
					// Seconds to milliseconds: 1500 becomes 1500000; a missing value stays 0.
					playerTrack.lastPlayed = (parseLong(attr, "lastPlayed") * 1000L);
					playerTrack.lastSkipped = (parseLong(attr, "lastSkipped") * 1000L);
					playerTrack.filename = parseString(attr, "filename");
				
					// optional extended fields
					playerTrack.isPodcast = parseBoolean(attr, "isPodcast");
					playerTrack.dateAdded = (parseLong(attr, "dateAdded") * 1000L);
				
					playerTrack.identifier = parseLong(attr, "identifier");
				
					playerTrack.bookmark = parseLong(attr, "bookmark");
					playerTrack.startTime = parseLong(attr, "startTime");
					playerTrack.stopTime = parseLong(attr, "stopTime");
					// Both bookmark fields come from the same "bookmark" attribute, so they start
					// equal.
					playerTrack.savedBookmark = parseLong(attr, "bookmark");
					
					playerTrack.volumeAdjustment = parseLong(attr, "volumeAdjustment");
					playerTrack.isGapless = parseBoolean(attr, "isGapless");
					
					playerTrack.releaseDate = parseLong(attr, "releaseDate") * 1000L;
				}
				catch (final Exception e)
				{
					// bad optional field, we will ignore and move on
				}
				
				// If getKey or put throws, only this element is skipped.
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
	
	/**
	 * Errors are recorded instead of rethrown.
	 */
	@Override
	public void fatalError(SAXParseException e)
	{
		valid = false;
	}
	
	@Override
	public void error(SAXParseException e)
	{
		valid = false;
	}
}
