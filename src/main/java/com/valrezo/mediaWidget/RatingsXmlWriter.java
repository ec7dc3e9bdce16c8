/*
 * Rewrites a ratings library while a SAX parser reads it. The constructor starts the output
 * document and its library element, startElement copies each stored song and gives the first
 * matching song the new rating, and endDocument appends the song if none matched, then closes the
 * document. Output is written into the given stream as parsing goes, so only a full parse
 * completes it. isSuccess reports whether any step, a parse error included, failed.
 */
package com.valrezo.mediaWidget;

import android.util.Xml;

import java.io.FileOutputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class RatingsXmlWriter extends DefaultHandler
{
   private String songName;
   private String artistName;
   private String albumName;
   private int rating = -1;
   private long identifier = 0;
   private boolean songFound = false;
   private XmlSerializer serializer = null;
   private boolean success = true;

   public RatingsXmlWriter(FileOutputStream dest, String newSongName, String newArtistName, String newAlbumName, long newRating, long newIdentifier) throws IOException
   {
      songName = newSongName;
      artistName = newArtistName;
      albumName = newAlbumName;
      // The rating is narrowed to int and written as text; the identifier is used only when the
      // song is appended.
      rating = (int)(long)newRating;
      identifier = newIdentifier;
      serializer = Xml.newSerializer();
      try
      {
         serializer.setOutput(dest, "UTF-8");
         serializer.startDocument(null, Boolean.valueOf(true));
         serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
         serializer.startTag(null, "library");
      }
      catch (Exception e)
      {
         success = false;
         throw e;
      }
   }

   public boolean isSuccess()
   {
      return success;
   }

   @Override
   public void characters(char[] ch, int start, int length)
   {
   }
   
   @Override
   public void endDocument()
   {
      try
      {
         if (!songFound)
         {
            serializer.startTag(null, "song");
            serializer.attribute(null, "songName", songName);
            serializer.attribute(null, "artistName", artistName);
            serializer.attribute(null, "albumName", albumName);
            serializer.attribute(null, "rating", String.valueOf(rating));
            serializer.attribute(null, "identifier", String.valueOf(identifier));
            serializer.endTag(null, "song");
         }
         serializer.endTag(null, "library");
         serializer.endDocument();
         serializer.flush();
      }
      catch (Exception e)
      {
         success = false;
      }
   }

   @Override
   public void endElement(String namespaceURI, String localName, String rawName)
   {
   }

   @Override
   public void error(SAXParseException exception)
   {
      success = false;
   }

   @Override
   public void fatalError(SAXParseException exception)
   {
      success = false;
   }

   @Override
   public void startDocument()
   {
   }

   @Override
   public void startElement(String namespaceURI, String localName, String rawName, Attributes attributes)
   {
      try
      {
         // Elements without attributes are not copied; the constructor has already written the
         // library element.
         if (attributes.getLength() != 0)
         {
            // A missing or non-numeric rating attribute throws here, which marks failure and skips
            // the element.
            long iRating = Integer.parseInt(attributes.getValue("rating"));
            // Song and album must match exactly, while artist names match when either contains the
            // other, so stored "Band" matches "Band feat. Guest". Only the first match gets the
            // new rating, and it keeps its stored identifier.
            if ((!songFound) && (songName.equals(attributes.getValue("songName"))) && (albumName.equals(attributes.getValue("albumName"))) && ((artistName.contains(attributes.getValue("artistName"))) || (attributes.getValue("artistName").contains(artistName))))
            {
               songFound = true;
               iRating = rating;
            }
            // Each element is written empty with only these attributes, so child content is
            // dropped; endElement does nothing because the end tag is written here.
            serializer.startTag(null, localName);
            serializer.attribute(null, "songName", attributes.getValue("songName"));
            serializer.attribute(null, "artistName", attributes.getValue("artistName"));
            serializer.attribute(null, "albumName", attributes.getValue("albumName"));
            serializer.attribute(null, "rating", String.valueOf(iRating));
            if (attributes.getValue("identifier") != null)
               serializer.attribute(null, "identifier", attributes.getValue("identifier"));
            serializer.endTag(null, localName);
         }
      }
      catch (Exception e)
      {
         success = false;
      }
   }
}
